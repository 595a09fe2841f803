/*
 * Covers the reminder chain, starting with an interval stored in the "settings" preferences and
 * the repeating alarm BootReceiver sets from it. The notifyAlarm receiver then queues a job on
 * Oreo or starts a service below it, and these post notifications showing the summed cache size.
 * Every test runs on a phone with Maps (48 000 000 bytes) and Photos (12 500 000 bytes) of cache,
 * this app's own cache at 0 and usage access granted. Notification id 0 is the one-off reminder
 * and id 1 is the ongoing one.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.BrokenSizeQuery;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.Device;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.MainActivity;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.MainActivity_Oreo;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Reminders: the stored interval, the alarm, the measuring services and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Cache sum of the two installed apps, 60 500 000 bytes; this app's own cache is zeroed so it
     * adds nothing.
     */
    static final long TOTAL = 48_000_000 + 12_500_000;
    Context context;

    @Before
    public void phone() {
        context = Device.app();
        Device.installApp("com.example.maps", "Maps", 48_000_000);
        Device.installApp("com.example.photos", "Photos", 12_500_000);
        Device.setCache(context.getPackageName(), 0);
        Device.setUsageAccess(true);
    }

    ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    ShadowNotificationManager notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent and reads the size text the
     * user would see.
     */
    String sizeShown(Notification notification) {
        FrameLayout parent = new FrameLayout(context);
        TextView size = notification.contentView.apply(context, parent).findViewById(R.id.size);
        return size.getText().toString();
    }

    void setInterval(long interval) {
        // commit() writes synchronously, so the receiver called next already reads the new value.
        context.getSharedPreferences("settings", 0).edit().putLong(BootReceiver.INTEVAL, interval).commit();
    }

    void runOreoJob() {
        // Runs the job's work directly on the test thread instead of going through the
        // JobScheduler.
        notifyAlarm.myservice_oreo service =
                Robolectric.buildService(notifyAlarm.myservice_oreo.class).create().get();
        service.onHandleWork(new Intent());
    }

    @Test
    public void eachIntervalKindSetsTheAlarmAndTheNotificationsItsOwnWay() {
        notifyAlarm.showNotification(context, "1 MB", "#ff9a11");
        notifyAlarm.showOngoingNotifacation(context, "1 MB", "#ff9a11");
        long before = System.currentTimeMillis();
        // A positive interval sets a repeating alarm of that length and removes both notifications
        // posted above.
        BootReceiver.updateNotifySettings(context, 12 * 3600_000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(12 * 3600_000L, alarm.interval);
        assertTrue(alarm.triggerAtTime >= before + 12 * 3600_000L);
        assertEquals(0, notifications().size());

        MainActivity_Oreo.totalCache = 5_000_000;
        // -2 means an ongoing notification: the alarm repeats every five minutes (300 000 ms), and
        // notification 1 shows MainActivity_Oreo.totalCache, here 5 000 000 bytes, formatted.
        BootReceiver.updateNotifySettings(context, -2);
        assertEquals(5 * 60_000L, alarms().peekNextScheduledAlarm().interval);
        Notification ongoing = notifications().getNotification(1);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Formatter.formatFileSize(context, 5_000_000), sizeShown(ongoing));

        // -1 turns reminders off, cancelling the alarm and the notifications.
        BootReceiver.updateNotifySettings(context, -1);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, notifications().size());

        BootReceiver.updateNotifySettings(context, 3 * 3600_000L);
        notifyAlarm.showNotification(context, "1 MB", "#ff9a11");
        // 0 is stored, but it leaves the three-hour alarm and the posted notification as they
        // were.
        BootReceiver.updateNotifySettings(context, 0);
        assertEquals(0, BootReceiver.getAlarmInteval(context));
        assertEquals(3 * 3600_000L, alarms().peekNextScheduledAlarm().interval);
        assertEquals(1, notifications().size());
    }

    @Test
    public void bootReappliesTheStoredIntervalOrSixHours() {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(6 * 3600_000L, alarms().peekNextScheduledAlarm().interval);

        setInterval(24 * 3600_000L);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(24 * 3600_000L, alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void theAlarmOnOreoQueuesTheJobThatPostsTheOneOffNotification() {
        // The support library keeps enqueuers per service in this static map across tests;
        // clearing it lets the enqueue below reach this test's JobScheduler.
        Map<?, ?> enqueuers = ReflectionHelpers.getStaticField(
                android.support.v4.app.JobIntentService.class, "sClassWorkEnqueuer");
        enqueuers.clear();
        new notifyAlarm().onReceive(context, new Intent(context, notifyAlarm.class));
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        // Job id 1000 is the one the receiver queues for myservice_oreo.
        assertEquals(1000, jobs.get(0).getId());
        assertEquals(notifyAlarm.myservice_oreo.class.getName(), jobs.get(0).getService().getClassName());

        // A second launcher entry for Maps must not count its cache twice, so the sum below stays
        // at 60 500 000.
        Device.addLauncherActivity("com.example.maps", ".Second");
        runOreoJob();
        Notification once = notifications().getNotification(0);
        assertEquals("Reminder",
                context.getSystemService(NotificationManager.class).getNotificationChannel("1").getName());
        assertEquals(R.layout.cache_noti, once.contentView.getLayoutId());
        assertEquals(Formatter.formatFileSize(context, TOTAL), sizeShown(once));
        assertEquals(0, once.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivity.class.getName(),
                shadowOf(once.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void belowOreoTheAlarmStartsTheServiceThatPostsTheOngoingNotification() throws Exception {
        // Forcing SDK_INT to 25 takes the pre-Oreo branch, where the receiver starts a service
        // instead of queuing a job.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        setInterval(-2);
        new notifyAlarm().onReceive(context, new Intent(context, notifyAlarm.class));
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(notifyAlarm.myservice.class.getName(), started.getComponent().getClassName());

        notifyAlarm.myservice service = Robolectric.buildService(notifyAlarm.myservice.class).create().get();
        // The service's work runs on its own thread, and waitFor polls until that thread ends.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        Device.waitFor("the service's work", () -> !worker.isAlive());
        Notification ongoing = notifications().getNotification(1);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Formatter.formatFileSize(context, TOTAL), sizeShown(ongoing));
        // Below Oreo with an interval of -2, only the ongoing notification is posted.
        assertNull(notifications().getNotification(0));
    }

    @Test
    @Config(shadows = BrokenSizeQuery.class)
    public void aPackageWhoseSizeQueryThrowsIsLeftOutOfTheSum() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        // -1 marks that the worker never assigned a sum.
        long[] sum = {-1};
        Thread worker = new Thread(() -> {
            try {
                sum[0] = notifyAlarm.getCache(context);
            } catch (NoSuchMethodException e) {
                // If getCache throws, the worker dies without assigning, so the sum stays -1 and
                // the assertion below fails.
                throw new AssertionError(e);
            }
        });
        worker.start();
        Device.waitFor("the sum", () -> !worker.isAlive());
        // Photos' 12 500 000 bytes, whose size query throws, are left out of 60 500 000, leaving
        // only Maps' 48 000 000.
        assertEquals(48_000_000, sum[0]);
    }

    @Test
    public void nothingIsPostedWithoutUsageAccessOrWithoutCache() {
        Device.setUsageAccess(false);
        // Without usage access, the job posts nothing.
        runOreoJob();
        assertEquals(0, notifications().size());

        Device.setUsageAccess(true);
        // With access granted but every cache at 0, the job posts nothing either.
        Device.setCache("com.example.maps", 0);
        Device.setCache("com.example.photos", 0);
        runOreoJob();
        assertEquals(0, notifications().size());
    }
}
