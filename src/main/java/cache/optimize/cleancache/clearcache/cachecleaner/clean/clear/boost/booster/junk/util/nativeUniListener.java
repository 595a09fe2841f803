/*
 * Callbacks fired when an ad finishes loading and when it is clicked.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

public interface nativeUniListener {
   void onAdLoaded();

   void onAdClicked();
}
