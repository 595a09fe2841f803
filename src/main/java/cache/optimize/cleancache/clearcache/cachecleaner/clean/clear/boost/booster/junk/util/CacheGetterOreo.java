/*
 * Sums the cache bytes of launcher apps on Android O and later through StorageStatsManager. Before
 * querying, RecentProcessChecker reads the time and package list of the last cleaning from the
 * "oreo" preferences. A package from that list is left out while the cleaning is under ten minutes
 * old. Two static flags, shared by every caller, switch that skip and a small-cache skip on or
 * off.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserHandle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheGetterOreo {

    static String logTag = "aaa";

    /**
     * When true, packages cleaned in the last ten minutes add nothing to the total.
     */
    public static boolean FILTER_RECENT_CACHE = true;
    /**
     * When true, caches under 25,600 bytes are left out of the total.
     */
    public static boolean FILTER_SMALL_CACHE = false;

    /**
     * Holds a snapshot taken at construction, so an existing instance does not see later
     * preference changes.
     */
    public static class RecentProcessChecker {
        long lastCleanTime;
        List<String> cleanedPackages = new ArrayList<>();

        public RecentProcessChecker(Context context) {
            SharedPreferences pref = context.getSharedPreferences("oreo", Context.MODE_PRIVATE);
            lastCleanTime = pref.getLong("lastprocess", 0);
            String s = pref.getString("processed", "");
            // Stored names are joined with ";;;;"; an empty value splits into one empty piece,
            // which the isEmpty check drops, leaving the list empty.
            String[] split = s.split(";;;;");
            if (split != null) {
                for (String pack : split) {
                    if (!TextUtils.isEmpty(pack)) {
                        cleanedPackages.add(pack);
                        Log.d(logTag, "RecentProcessChecker: " + pack);
                    }
                }
            }

        }

        public boolean isRecentCleanedPack(String packName) {
            // The window is 600,000 ms on either side of the stored time, and abs also covers a
            // clock set back. Example: stored 12:00:00 and now 12:05:00 gives 300,000, so the list
            // decides; at 12:11:00 the result is false. With no stored time, the default 0 keeps
            // the result false.
            if (Math.abs(System.currentTimeMillis() - lastCleanTime) > 1000 * 60 * 10) {
                Log.d(logTag, "isRecentCleanedPack: time not in range " + packName);
                return false;
            } else {
                return cleanedPackages.contains(packName);
            }
        }

    }

    /**
     * Only apps with a launcher activity are queried, one query per app however many launcher
     * entries it has.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    static long getTotalCacheSize(Context context) {
        RecentProcessChecker checker = new RecentProcessChecker(context);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        List<PackageInfo> packageinfos = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        for (ResolveInfo app : apps) {
            if (app != null && app.activityInfo != null && app.activityInfo.packageName != null) {
                try {
                    PackageInfo packInfo = context.getPackageManager().
                            getPackageInfo(app.activityInfo.packageName, 0);
                    // listed.add returns false for a repeated package name, which is how the
                    // one-query-per-app rule holds.
                    if (packInfo != null && listed.add(packInfo.packageName)) {
                        packageinfos.add(packInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

        long totalSize = 0;
        StorageStatsManager mStorageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle uh = android.os.Process.myUserHandle();
        for (PackageInfo packageInfo : packageinfos) {


            if (checker.isRecentCleanedPack(packageInfo.packageName) && FILTER_RECENT_CACHE) {
                Log.d("aaa", "recent processed pass " + packageInfo.packageName);
                continue;
            }

            try {
                StorageStats stats = mStorageStatsManager.queryStatsForPackage(
                        packageInfo.applicationInfo.storageUuid, packageInfo.packageName, uh);
                long cache = stats.getCacheBytes();
                // 1024 * 25 = 25,600; with the flag at its default of false, every cache size
                // counts.
                if (cache < 1024 * 25 && FILTER_SMALL_CACHE) {
                    continue;
                }
                totalSize += cache;
                Log.d("aaa", "getCacheSize: " + packageInfo.applicationInfo.loadLabel(context.getPackageManager()) + "   " + cache);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // With no launcher apps, or with all of them skipped, this is 0.
        return totalSize;

    }

}
