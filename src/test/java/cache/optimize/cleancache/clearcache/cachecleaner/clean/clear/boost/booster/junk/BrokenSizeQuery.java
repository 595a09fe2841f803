/*
 * Makes Robolectric's package manager throw a SecurityException when the hidden per-package size
 * query names the Photos package. Every other package is answered as usual. LegacyTest uses it to
 * check that the scan leaves that app out and still ends.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** The hidden size query refuses one package, as a platform that denies it would. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class BrokenSizeQuery extends ShadowApplicationPackageManager {
    public static final String REFUSED = "com.example.photos";

    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
        if (REFUSED.equals(packageName)) {
            throw new SecurityException("size query refused for " + packageName);
        }
        // Any other package falls through to Robolectric's normal answer from the stats Device
        // registered.
        super.getPackageSizeInfoAsUser(packageName, userId, observer);
    }
}
