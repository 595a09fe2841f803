/*
 * Callback that NativeSingleLoader calls once a native ad is filled and ready.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

public interface AdStatusListener {

    public void ifAdReady();

}
