/*
 * Static helpers shared by the cleaner's screens and services. They cover memory and
 * usage-permission queries, HTML-colored text for notifications and labels, and device and
 * API-level checks. They also look up string resources owned by the framework or the Settings app,
 * falling back to the app's own string. protectedProcesses is filled once by the static
 * initializer and read by the two cannotclean checks, which also protect whichever package owns
 * the home screen. No call order is needed between methods.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

public class Util {
	
	private static int MAX_SIZE = 40*1024*1024;
	/**
	 * Process and package names never treated as cleanable; filled in the static block at the end
	 * of the class and matched by exact string equality.
	 */
	static ArrayList<String> protectedProcesses = new ArrayList<String>();
	
	/**
	 * Returns true when the process name is protected or any package hosted in the process is the
	 * launcher package; null process names and null package entries are skipped rather than
	 * failing.
	 */
	private static boolean cannotclean(ActivityManager.RunningAppProcessInfo rappInfo, String lancherPackageName) {
		if(rappInfo.processName != null && protectedProcesses.contains(rappInfo.processName)) {
			return true;
		}
		if(rappInfo.pkgList != null) {
			for(String packageName: rappInfo.pkgList) {
				if(packageName != null && packageName.equals(lancherPackageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same check for a bare package name; a null name matches nothing in the list and is never
	 * compared with the launcher.
	 */
	private static boolean cannotclean2(String packageNmae, String lancherPackageName) {
		if(protectedProcesses.contains(packageNmae)) {
			return true;
		}
		if(packageNmae != null && packageNmae.equals(lancherPackageName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves which activity answers a home intent (ACTION_MAIN with CATEGORY_HOME, no flags) and
	 * returns its package; if nothing resolves, resolveActivity yields null and this throws.
	 */
	private static String findLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		return resolveInfo.activityInfo.packageName;
	}
	
	static String logTag = "cache";
	
	/**
	 * Reads ActivityManager.MemoryInfo.availMem in bytes; any exception is printed and reported as
	 * 0.
	 */
	public static long getAvaliableMemory(ActivityManager am) {
		try {
			ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(minfo);
			return minfo.availMem;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static String convertSizeToColorString(long size, String str) {
		String color = getColor(size);
		return "<font color='"+color+"'>"+ str+"</font>";
	}
	
	/**
	 * Returns one fixed color whatever the size, so every caller, including both notification
	 * services, gets the same tint.
	 */
	public static String getColor(long size) {
		return "#ff9a11";
	}
	
	// text3 is not part of the built text
	public static CharSequence buildColorText(String text1, String text2, String text3, String color) {
		text2 = "<font color='"+color+"'>"+ text2+"</font>";
		String buildText = text1+text2;
		return Html.fromHtml(buildText);
	}
	
	public static void log(String data) {
		Log.d(logTag, data);			
	}

	static long cachedValue = -1;
	
	/**
	 * Case-insensitive substring match, so any manufacturer string containing "samsung" counts; a
	 * null manufacturer is treated as not Samsung.
	 */
	public static boolean isSamsunDevice() {
		String manufacturer = Build.MANUFACTURER;
		if(manufacturer != null && manufacturer.toLowerCase().contains("samsung")) {
			Log.d("aaa", "sumsang device");
			return true;
		}
		Log.d("aaa", "not sumsang device");
		return false;
	}
	
	public static boolean isAndroidOorAbove() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up a string by name in the framework's "android" package; if that throws, for example
	 * because the name is absent and the id comes back 0, it returns the app's own string with the
	 * given id.
	 */
	public static String getTextFromSystem(Context context, String name, int id) {
		try {
			return context.getString(Resources.getSystem().getIdentifier(name, "string", "android"));
		} catch(Exception e) {
			e.printStackTrace();
			return context.getText(id).toString();
		}
	}

	public static void gotoActivity(Context context, Class<?> c) {
		Intent intent = new Intent(context, c);
		context.startActivity(intent);
	}

	/**
	 * Builds a context for the Settings app's package so its resources can be read, then resolves
	 * the string by name there; any failure, such as the package or name missing, falls back to
	 * the app's string id.
	 */
	public static String getTextFromSettings(Context context, String name, int id) {
		try {
			Context con = context.createPackageContext("com.android.settings",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = con.getResources();
			return resources.getString(resources.getIdentifier(name, "string", "com.android.settings"));
		} catch(Exception e) {
			e.printStackTrace();
			return context.getText(id).toString();
		}
	}

	/**
	 * Same Settings lookup as getTextFromSettings but with no fallback: it returns null on any
	 * failure, so callers must check for null.
	 */
	public static String getStringFromSettingsPack(Context context, String name) {
		try {
			Context con = context.createPackageContext("com.android.settings",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = con.getResources();
			return resources.getString(resources.getIdentifier(name, "string", "com.android.settings"));
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Usage-stats access is an app op: in MODE_DEFAULT the answer comes from whether
	 * PACKAGE_USAGE_STATS is granted, otherwise only MODE_ALLOWED counts, so MODE_IGNORED or
	 * MODE_ERRORED give false.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static boolean checkUsagePermission(Context context){
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return granted;
    }

	public static String getGreenColor() {
    return "#d0e477";
  }
	
	static {
		// Runs once on class load, before any cannotclean check can read the list.
		protectedProcesses.add("com.android.inputmethod");
		protectedProcesses.add("system");
		protectedProcesses.add("com.android.phone");
		protectedProcesses.add("android.process.acore");
		protectedProcesses.add("com.android.alarmclock");
		protectedProcesses.add("android.process.media");
		protectedProcesses.add("com.android.bluetooth");
		protectedProcesses.add("com.android.inputmethod");
		protectedProcesses.add("com.sec.android.widgetapp.favoriteswidget");
		
	}
}
