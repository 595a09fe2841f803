/*
 * Exercises the settings screen, the pro screen and the permission-teaching screen through real
 * clicks. The helpers click a view or a chooser entry and then idle the main looper, so posted
 * work such as dialog handling runs before any assertion. storedInterval and alarms read back what
 * a choice left in the "settings" preferences and in the AlarmManager. Interval choices are
 * checked end to end: the stored value, the repeating alarm aimed at notifyAlarm, and that the off
 * entry stores -1 and leaves no alarm.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.notifyAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the pro screen and the teaching activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String PRO = "cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.pro";

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the interval chooser that the row opened. */
    static void choose(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long storedInterval() {
        // Reads the key as it is spelled, "inteval"; 0 is returned when nothing has been stored.
        return Device.app().getSharedPreferences("settings", 0).getLong("inteval", 0);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(Device.app().getSystemService(AlarmManager.class));
    }

    @Test
    public void theGearOfEitherMainScreenOpensSettings() throws Exception {
        Device.installApp("com.example.maps", "Maps", 48_000_000);
        Device.setCache(Device.app().getPackageName(), 0);
        Device.setUsageAccess(true);
        // The launcher forwards to the main screen, so the activity it starts is built and its
        // gear is clicked.
        Activity oreo = Device.start(shadowOf(Device.launch()).getNextStartedActivity());
        click(oreo, R.id.gotosetting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(oreo).getNextStartedActivity().getComponent().getClassName());

        // With SDK_INT forced to 25, the launched activity is itself the older main screen, so its
        // gear is clicked directly.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Activity main = Device.launch();
        click(main, R.id.gotosetting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSavesAndAppliesTheChosenIntervalAndBackCloses() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        click(settings, R.id.intervalchooser);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // There are six interval entries, and the third one (position 2) is checked before
        // anything is chosen.
        assertEquals(6, items.getCount());
        assertEquals(2, items.getCheckedItemPosition());

        long before = System.currentTimeMillis();
        choose(1);
        // Position 1 stands for three hours: 3 × 3 600 000 = 10 800 000 ms, which is both stored
        // and used as the alarm's repeat.
        assertEquals(3 * 3600_000L, storedInterval());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(3 * 3600_000L, alarm.interval);
        // The first alarm fires one interval after the choice, not at once.
        assertTrue(alarm.triggerAtTime >= before + 3 * 3600_000L);
        assertEquals(notifyAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(settings, R.id.back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void proButtonsOpenTheStorePageElseTheWebPageAndTheIntervalRowWorks() {
        ProActivity pro = Robolectric.setupActivity(ProActivity.class);
        click(pro, R.id.gotopro);
        assertEquals("market://details?id=" + PRO, shadowOf(pro).getNextStartedActivity().getDataString());

        // From here on, a start only succeeds for intents that some activity resolves. Only a
        // browser for the web link is registered, so the second button must open the web page.
        shadowOf(Device.app()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + PRO);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(pro.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        click(pro, R.id.gotopro2);
        assertEquals(web, shadowOf(pro).getNextStartedActivity().getData());

        click(pro, R.id.intervalchooser);
        choose(5);
        // The last entry, position 5, turns reminders off: -1 is stored and no alarm stays
        // scheduled.
        assertEquals(-1, storedInterval());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void teachingShowsItsDialogAndFinishesWhenItGoes() {
        TeachPermissionActivity teach = Robolectric.setupActivity(TeachPermissionActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(teach.getString(R.string.off),
                ((TextView) dialog.findViewById(R.id.cache_off)).getText().toString());
        // Clicking OK dismisses the dialog, and the activity is expected to finish along with it.
        dialog.findViewById(R.id.cache_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(teach.isFinishing());
    }
}
