package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The device's part in the runs: installed launcher apps with their cache sizes, usage access,
 * the accessibility service's switch, and the main looper kept turning while the app's own
 * threads work.
 */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a launcher app whose cache is cacheBytes, as both the hidden getPackageSizeInfo and
     * StorageStatsManager report it.
     */
    public static void installApp(String packageName, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app().getPackageManager()).addPackage(info, packageStats(packageName, cacheBytes));
        addLauncherActivity(packageName, ".Main");
        setCache(packageName, cacheBytes);
    }

    /** Gives an installed package one more activity that the launcher lists. */
    public static void addLauncherActivity(String packageName, String className) {
        ComponentName main = new ComponentName(packageName, packageName + className);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Sets the cache size that an installed package (this app's own too) reports. */
    public static void setCache(String packageName, long cacheBytes) {
        Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(
                ShadowPackageManager.class, "packageStatsMap");
        stats.put(packageName, packageStats(packageName, cacheBytes));
        StorageStats storageStats = new StorageStats();
        storageStats.cacheBytes = cacheBytes;
        try {
            ApplicationInfo info = app().getPackageManager().getApplicationInfo(packageName, 0);
            StorageStatsManager manager = app().getSystemService(StorageStatsManager.class);
            shadowOf(manager).addStorageStats(info.storageUuid == null ? StorageManager.UUID_DEFAULT
                    : info.storageUuid, packageName, Process.myUserHandle(), storageStats);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static PackageStats packageStats(String packageName, long cacheBytes) {
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheBytes;
        return stats;
    }

    public static void setUsageAccess(boolean granted) {
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Switches the app's accessibility Service on or off in the system settings. */
    public static void setServiceEnabled(boolean enabled) {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED,
                enabled ? 1 : 0);
        Settings.Secure.putString(app().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                enabled ? app().getPackageName() + "/" + Service.class.getCanonicalName() : "");
    }

    /** Starts the activity that the manifest's launcher intent names, as a phone's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity that an intent names, as the system would: one that finishes in onCreate
     * is not started or resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Turns the main looper, its clock going on as the real one does, while the app's threads
     * work, until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until a scan that a main screen started from its wave layer has ended: the progress
     * shows a count and the layer no longer takes taps.
     */
    public static void waitForScanEnd(Activity screen) {
        TextView num = screen.findViewById(R.id.num);
        View wave = screen.findViewById(R.id.wavelayout);
        waitFor("the scan", () -> num.getText().length() > 0 && !wave.isClickable());
    }

    /** The list's rows top to bottom, each "name size" (an ad row has a name alone). */
    public static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            TextView size = list.getChildAt(i).findViewById(R.id.size);
            rows.add(name.getText() + (size == null ? "" : " " + size.getText()));
        }
        return rows;
    }
}
