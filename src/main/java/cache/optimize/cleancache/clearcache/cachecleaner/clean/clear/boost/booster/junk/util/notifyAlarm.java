/*
 * Turns an alarm broadcast into a cache-size notification. onReceive hands the work to a
 * background service chosen by API level. Below Android O an IntentService sums cache sizes
 * through the hidden getPackageSizeInfo call, with one stats observer per installed package joined
 * by a CountDownLatch. On O and above a JobIntentService first checks usage-stats access and asks
 * CacheGetterOreo for the total. Both paths then read the alarm interval from BootReceiver to
 * choose a one-time or ongoing notification, posted through NotificationBuilder with text colored
 * by Util; the static NotificationManager is shared with the cancel helpers, which fetch it
 * themselves if it is still null.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.JobIntentService;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class notifyAlarm extends BroadcastReceiver{

	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("aaa", "onReceive");
		this.context = context;
		// Fills the shared static manager so the cancel helpers need not look it up again.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// JobIntentService is used on O and above, where background services are restricted; older
		// versions start the plain IntentService directly.
		if(Util.isAndroidOorAbove()) {
			Intent intent2 = new Intent(context, myservice_oreo.class);
			myservice_oreo.startWork(context, intent2);
		} else {
			Intent intent2 = new Intent(context, myservice.class);
			context.startService(intent2);
		}

	}

	
	//if not oreo
	public static class myservice extends IntentService {
		
		/**
		 * IntentService needs a no-argument constructor so the system can create it; the string
		 * names its worker thread.
		 */
		public myservice() {
			super("myservice");
				
		}
	
	    @Override
	    protected void onHandleIntent(Intent intent) {
			Log.d("aaa", "t start");
			long size =0;
			// Any failure in getCache, including a missing hidden method, leaves size at 0, so
			// nothing is posted.
			try {
				size = getCache(this);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("aaa", "size="+size);
			// Negative totals are clamped to 0, and only a positive size posts anything.
			if(size < 0) {
				size = 0;
			}
			if(size > 0) {
				try
				{
					String color = Util.getColor(size);
					Log.d("aaa", "color="+color);
					// The interval picks the style: any positive value posts the dismissable
					// notification, -2 posts the ongoing one, and every other value, such as 0 or
					// -1, posts nothing.
					long interval = BootReceiver.getAlarmInteval(this);
					if(interval > 0) {
						showNotification(this, Formatter.formatFileSize(this, size), color);
					} else if(interval == -2) {
						showOngoingNotifacation(this, Formatter.formatFileSize(this, size), color);
					}						
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
		
	
	}

	//if  oreo
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static class myservice_oreo extends JobIntentService {
        static void startWork(Context context, Intent work) {
            enqueueWork(context, myservice_oreo.class, 1000, work);
        }



        /**
         * Created when the service is constructed on the main thread, so posted toasts run there
         * instead of on the work thread.
         */
        final Handler handler = new Handler();


        @Override
        protected void onHandleWork(Intent intent) {
            Log.i("SimpleJobIntentService", "Executing work: " + intent);
            // Without usage-stats access the total cannot be read, so the run only logs and posts
            // nothing.
            if(Util.checkUsagePermission(getBaseContext())) {
                long size = CacheGetterOreo.getTotalCacheSize(getBaseContext());
                // Shows the raw byte count as a toast on each permitted run, before any
                // notification.
                showToast("size: " + size);
                Log.d("aaa", "size=" + size);
                if (size < 0) {
                    size = 0;
                }
                if (size > 0) {
                    try {
                        String color = Util.getColor(size);
                        Log.d("aaa", "color=" + color);
                        long interval = BootReceiver.getAlarmInteval(this);
                        if (interval > 0) {
                            showNotification(this, Formatter.formatFileSize(this, size), color);
                        } else if (interval == -2) {
                            showOngoingNotifacation(this, Formatter.formatFileSize(this, size), color);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(logTag, "update ongoing no permission");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * onHandleWork runs off the main thread, so the toast is posted to the main-thread
         * handler.
         */
        void showToast(final CharSequence text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(myservice_oreo.this, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

	static NotificationManager notificationManager;
	static String logTag = "aaa";

	/**
	 * Cancels notification id 0, fetching the manager lazily because the static field is set only
	 * after a broadcast has reached this process.
	 */
	public static void cancelOnceNotifacation(Context context) {
		if(notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(0);
	}
	
	/**
	 * Same lazy lookup, cancelling notification id 1.
	 */
	public static void cancelOngoingNotifacation(Context context) {
		if(notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(1);
	}
			
	/**
	 * The one-time and ongoing variants build the same colored text and differ only in the flag
	 * passed to postCustomNotification: false here, true in the ongoing one.
	 */
	public static void showNotification(Context context, String numberText, String color) {
		CharSequence text =  Util.buildColorText("", numberText, "", color);
		NotificationBuilder builder2 = new NotificationBuilder(context);
		builder2.postCustomNotification(text, false);		
	}
	
	public static void showOngoingNotifacation(Context context, String numberText, String color) {
		CharSequence text =  Util.buildColorText("", numberText, "", color);
		NotificationBuilder builder2 = new NotificationBuilder(context);
		builder2.postCustomNotification(text, true);		
	}
	
	/**
	 * Looks up the hidden getPackageSizeInfo(String, IPackageStatsObserver) on the
	 * PackageManager's runtime class; if the platform lacks it, NoSuchMethodException propagates
	 * to the caller. Each package then gets a work item whose observer adds its cache size into
	 * one shared Size, and the total is read only after the latch is released.
	 */
	public static long getCache(Context context) throws NoSuchMethodException {
		Log.d("aaa", "begin get cache ");
		
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		int N = packageInfos.size();
		// One count per package. Each observer, or a request that throws, counts down once, so
		// await returns only after every package is done. With no packages it returns at once and
		// the sum is 0.
		final CountDownLatch end = new CountDownLatch(N);
		Method getPackageSizeInfo = context.getPackageManager().getClass().getMethod(
				"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		getPackageSizeInfo.setAccessible(true);
		
		Size size = new Size();
		
		for(PackageInfo packageInfo: packageInfos) {
			work w = new work(packageInfo, pm, end, getPackageSizeInfo, size);
			// run() is called directly rather than start(), so each request is issued in turn on
			// this thread; the replies arrive later on the observer callbacks, which is what the
			// latch waits for.
			w.run();
		}
		
		try {
			// An interrupt ends the wait early and returns whatever has been summed so far.
			end.await();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		packageInfos.clear();
		return size.totalSize;
    }
	
	
	
	/**
	 * Issues one size request; when the reflective call throws, no observer fires for that
	 * package, so the latch is counted down here instead to keep await from hanging.
	 */
	static class work extends Thread
	{
		PackageInfo packageInfo;
		PackageManager pm;
		CountDownLatch end;
		Method getPackageSizeInfo;
		Size size;
		
		
		public work(PackageInfo packageInfo, PackageManager pm, CountDownLatch end, Method getPackageSizeInfo, Size size) {
			this.packageInfo = packageInfo;
			this.pm = pm;
			this.end = end;
			this.getPackageSizeInfo = getPackageSizeInfo;
			this.size = size;
		}

		public void run() {
			// Arguments follow getPackageSizeInfo's order: package name, then the observer that
			// will receive that package's stats.
			Object[] args = new Object[] {
					packageInfo.packageName,
					new CacheSizeObserver("", packageInfo, packageInfo.applicationInfo.packageName, size, end) };
			try {
				getPackageSizeInfo.invoke(pm, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				end.countDown();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				end.countDown();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				end.countDown();
			}
			
		}
		
		
	}
	
	
	/**
	 * Mutable holder so every observer adds into one total; writers synchronize on the instance.
	 */
	static class Size {
		long totalSize;
	}
	
	static class CacheSizeObserver extends IPackageStatsObserver.Stub {
		PackageInfo packageInfo;
		String name;
		String packageName;
		Size size;
		CountDownLatch latch;

		public CacheSizeObserver(String name, PackageInfo info, String packageName, Size size, CountDownLatch latch) {
			this.name = name;
			packageInfo = info;
			this.packageName = packageName;
			this.size = size;
			this.latch = latch;
		}

		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			try {
				// On API 17 and above, caches of 25 KB or less (25,600 bytes) count as 0; for
				// example, a 20,000-byte cache adds nothing, while a 30,000-byte one adds all
				// 30,000.
				long cacheSize = stats.cacheSize;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if(cacheSize <= 25 * 1024 ) {
						cacheSize = 0;
					}
				}
				// Observer callbacks can arrive on different binder threads, so the add is
				// synchronized on the shared holder.
				synchronized (size) {
					size.totalSize += cacheSize;
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Counts down in finally, so a null stats object or any other failure still
				// releases this package's latch count.
				latch.countDown();
			}
		}
		
	}


	/**
	 * Divides by 1024 per step while the value exceeds 900, so 950 KB already shows as MB; below
	 * 1024 bytes it returns "0" with no unit, and GB is the last unit. Example: 5,242,880 bytes
	 * becomes 5120 KB, then 5 MB with exceed set, giving "5.0MB" with sub and "5.00MB" without;
	 * 2,048 bytes becomes 2 KB, giving "2KB" with sub.
	 */
	public static String formatFileSize(long size, boolean sub) {
		float size2 = size;
		String unit = null;
		if(size2 < 1024) {
			return "0";
		}
		// exceed marks a unit above KB
		boolean exceed = false;
		// Always true here, since smaller sizes returned above, so every result is at least in KB.
		if(size2 > 900) {
			size2 /=1024;
			unit = "KB";
		}
		if(size2 > 900) {
			size2 /=1024;
			unit = "MB";
			exceed = true;
		}
		if(size2 > 900) {
			size2 /=1024;
			unit = "GB";
			exceed = true;
		}
		
		   
		String ret = null;
		// Decimals follow magnitude: below 1, which happens just after a step such as 0.93 MB,
		// always two; from 1 to 10 one decimal for MB or GB with sub, none for KB with sub, else
		// two; from 10 to 100 none with sub, else two; 100 and above none.
		if(size2 < 1) {
			ret = String.format("%.2f", size2);
		} else if(size2 < 10) {
			if(sub) {
				if(exceed) {
					ret = String.format("%.1f", size2);
				} else {
					ret = String.format("%.0f", size2);
				}
			} else {
				ret = String.format("%.2f", size2);
			}
		} else if(size2 < 100) {
			if(sub) {
				ret = String.format("%.0f", size2);
			} else {
				ret = String.format("%.2f", size2);
			}
		} else {
			ret = String.format("%.0f", size2);
		}

		return ret+unit;
	}
}
