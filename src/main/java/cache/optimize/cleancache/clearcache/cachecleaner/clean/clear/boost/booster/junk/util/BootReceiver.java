/*
 * Turns a reminder interval kept in the "settings" preferences into alarm state. Each received
 * broadcast, whatever its action, and each call to updateNotifySettings stores the interval with
 * the current time. A positive value then sets a repeating alarm, -1 cancels it, and -2 shows an
 * ongoing cache-size notification refreshed by a five-minute alarm. Every scheduling method builds
 * the same PendingIntent for notifyAlarm, so each one replaces or cancels the alarm another one
 * set.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.util.Log;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.MainActivity;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.MainActivity_Oreo;

import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Preference key for the interval in milliseconds, or for the mode values -1 and -2.
     */
    public static final String INTEVAL = "inteval";
    public static final String LASTCLEAN = "lastclean";
    /**
     * 6 * 1000 * 3600 = 21,600,000 ms, six hours, returned when no interval is stored.
     */
    public static final int Default_reminder = 6 *1000*3600;
    /**
     * 5 * 60 * 1000 = 300,000 ms between ongoing-notification refreshes.
     */
    public static final int ONGOING_UPDATE_INTERBAL = 5 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms set with AlarmManager do not survive a reboot, so re-applying the stored interval
        // here restores them; it also resets the last-clean time to now.
        try {
            Log.d("ppp", "boot");
            updateNotifySettings(context, getAlarmInteval(context));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
        }

    }

    /**
     * updateOngingNoti compares this value with -2 to learn the current mode.
     */
    public static long getAlarmInteval(Context context) {
        SharedPreferences prefernece = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        long interval = prefernece.getLong(INTEVAL, Default_reminder);
        Log.d("aaa", "getAlarmInteval=" + interval);
        return interval;
    }

    public static void updateNotifySettings(Context context, long interval) {
        SharedPreferences prefernece = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefernece.edit();
        edit.putLong(INTEVAL, interval);
        Log.d("aaa", "set inteval=" + interval);
        edit.putLong(LASTCLEAN, System.currentTimeMillis());
        edit.apply();
        // apply updates the in-memory preferences at once, so this read returns the time just
        // stored. With the default 21,600,000 the first alarm fires six hours from now and then
        // every six hours.
        long lastClean = prefernece.getLong(LASTCLEAN, -1);


        // An interval of 0 or below -2 is saved but leaves alarms and notifications unchanged.
        if (interval > 0) {
            scheduleAlarm(context, lastClean + interval, interval);
        } else if (interval == -1) {
            cancelAllAlarm(context);
        } else if (interval == -2) {

            // Shows the larger of the two activities' static cache totals at once, before the
            // first refresh alarm fires.
            updateOngingNoti(context, Math.max(MainActivity.totalCache, MainActivity_Oreo.totalCache));
            scheduleOnGoingAlarm(context);

        }


    }

    public static void scheduleOnGoingAlarm(Context context) {

        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, notifyAlarm.class);
        // Request code 0 and the same target make this equal to the PendingIntent built by the
        // other methods, so cancel drops any earlier reminder or refresh alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);

        Log.d("aaa", "scheduleAlarm onging at" + (new Date(System.currentTimeMillis() + ONGOING_UPDATE_INTERBAL).toString()));
        // RTC fires by wall clock without waking the device; the first refresh comes five minutes
        // from now.
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ONGOING_UPDATE_INTERBAL,
                ONGOING_UPDATE_INTERBAL, alarmIntent);

        notifyAlarm.cancelOnceNotifacation(context);
    }

    public static void updateOngingNoti(Context context, long size) {
        Thread.dumpStack();
        Log.d("aaa", "updateOngingNoti: " + size);
        // The notification appears only in mode -2, so a call in any other mode does nothing.
        if (getAlarmInteval(context) == -2) {

            String color = Util.getColor(size);

            notifyAlarm.showOngoingNotifacation(context, Formatter.formatFileSize(context, size), color);
        }
    }


    /**
     * atTime is an absolute wall-clock time in milliseconds and interval is the repeat period.
     */
    public static void scheduleAlarm(Context context, long atTime, long interval) {

        Log.d("aaa", "scheduleAlarm at" + (new Date(atTime).toString()));
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, notifyAlarm.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);


        alarmMgr.setRepeating(AlarmManager.RTC, atTime, interval, alarmIntent);

        notifyAlarm.cancelOngoingNotifacation(context);
        notifyAlarm.cancelOnceNotifacation(context);
    }

    /**
     * Cancelling the shared PendingIntent stops whichever of the two repeating alarms is active.
     */
    public static void cancelAllAlarm(Context context) {
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, notifyAlarm.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);

        notifyAlarm.cancelOngoingNotifacation(context);
        notifyAlarm.cancelOnceNotifacation(context);


    }

}
