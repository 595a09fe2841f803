/*
 * Drives MainActivity_Oreo through Robolectric at the default SDK, with Maps and Photos installed,
 * this app's cache at zero and usage access granted. The launcher activity hands on to
 * MainActivity_Oreo, or without usage access to the CheckPermission_Oreo gate. The test starts
 * each handed-on intent itself and waits for the scan to end. A clean opens each listed app's
 * details page in turn while the Service, fed events through SettingsApp, clears it. The "oreo"
 * preferences record which packages were processed and when.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.CacheGetterOreo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Android O and later: usage-access gate, scan, automatic clean, rescan. */
@RunWith(RobolectricTestRunner.class)
public class OreoTest {
    MainActivity_Oreo main;

    @Before
    public void phone() {
        Service.disable();
        Device.installApp("com.example.maps", "Maps", 48_000_000);
        Device.installApp("com.example.photos", "Photos", 12_500_000);
        Device.setCache(Device.app().getPackageName(), 0);
        Device.setUsageAccess(true);
    }

    @After
    public void stopMonitors() {
        // Both monitors act on their own timing (tests poll or idle until they do), so after each
        // test the accessibility monitor is marked enabled and the clean task's page monitor is
        // cancelled.
        if (main != null && main.accMonitor != null) {
            main.accMonitor.enabled = true;
        }
        if (main != null && main.cleanTask != null && main.cleanTask.monitor != null) {
            main.cleanTask.monitor.cancel();
        }
    }

    MainActivity_Oreo launch() throws Exception {
        // The launcher activity only forwards, so its next started intent is what gets started
        // here.
        main = Device.start(shadowOf(Device.launch()).getNextStartedActivity());
        waitForScan();
        return main;
    }

    void waitForScan() {
        Device.waitForScanEnd(main);
    }

    List<String> rows() {
        return Device.rows(main);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gateOpensUsageAccessSettingsAndTheListOnceGranted() throws Exception {
        Device.setUsageAccess(false);
        MainActivity_Oreo oreo = Device.start(shadowOf(Device.launch()).getNextStartedActivity());
        // Without usage access the main screen forwards to the gate, whose dialog OK opens the
        // usage-access settings.
        CheckPermission_Oreo gate = Device.start(shadowOf(oreo).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cache_ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(gate).getNextStartedActivity().getAction());

        Device.setUsageAccess(true);
        // Granting access needs no tap: the gate notices, finishes and starts MainActivity_Oreo.
        Device.waitFor("the monitor", gate::isFinishing);
        assertEquals(MainActivity_Oreo.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gateClosesWhenAccessIsGrantedOnComingBack() {
        Device.setUsageAccess(false);
        ActivityController<CheckPermission_Oreo> gate =
                Robolectric.buildActivity(CheckPermission_Oreo.class).setup();
        assertFalse(gate.get().isFinishing());
        Device.setUsageAccess(true);
        // Pausing and resuming mimics coming back from the settings, and the gate closes once
        // access holds.
        gate.pause().resume();
        assertTrue(gate.get().isFinishing());
        assertEquals(MainActivity_Oreo.class.getName(),
                shadowOf(gate.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanListsTheLauncherAppsLargestFirstWithTheTotal() throws Exception {
        Device.installApp("com.example.vault", "Vault", 2_600_000_000L);
        // A second launcher activity for Maps must not list it twice, so there are four rows and
        // the count reads "4/4".
        Device.addLauncherActivity("com.example.maps", ".Second");
        launch();
        // Unlike below O, this app's own empty cache is listed.
        assertEquals(List.of("Vault 2.60 GB", "Maps 48.00 MB", "Photos 12.50 MB", "Cache Cleaner 0 B"),
                rows());
        // 2,600,000,000 + 48,000,000 + 12,500,000 + 0 = 2,660,500,000 bytes.
        assertEquals(Formatter.formatFileSize(main, 2_660_500_000L), main.sizeT.getText().toString());
        assertEquals("4/4", main.numT.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cleanbuttonlayer).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rescanbuttonlayer).getVisibility());
    }

    @Test
    public void cleanWithTheServiceClearsEachListedAppInItsSettingsPage() throws Exception {
        Device.setServiceEnabled(true);
        // succcount starts at 6, so this clean brings it to 7, past six, and the rate dialog
        // follows.
        Device.app().getSharedPreferences("settings", 0).edit().putInt("succcount", 6).commit();
        launch();
        Service service = Robolectric.setupService(Service.class);
        click(R.id.cleanbutton);
        List<String> opened = new ArrayList<>();
        // Pages open one at a time: each clear removes that app's row and opens the next page,
        // leaving 2, then 1, then 0 rows.
        for (int i = 0; i < 3; i++) {
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
            opened.add(page.getData().getSchemeSpecificPart());
            SettingsApp.clearCacheOnItsPage(service);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2 - i, rows().size());
        }
        String own = Device.app().getPackageName();
        assertEquals(List.of("com.example.maps", "com.example.photos", own), opened);
        // Each processed package is stored followed by ";;;;", in the order cleaned.
        assertEquals("com.example.maps;;;;com.example.photos;;;;" + own + ";;;;",
                main.getSharedPreferences("oreo", 0).getString("processed", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.aftercleanlayer_m).getVisibility());
        assertEquals(7, main.prefs.getInt("succcount", 0));
        assertTrue(main.prefs.getLong("lastcleansucc", 0) > 0);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity_Oreo.class.getName(), back.getComponent().getClassName());
        // After the last page the app brings its own screen to the front rather than starting a
        // new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar).isShown());
    }

    @Test
    public void cleanWithoutTheServiceTeachesItAndCleansOnceItIsOn() throws Exception {
        launch();
        click(R.id.cleanbutton);
        // The accessibility settings open first, and the teaching screen follows after 500 ms; no
        // clean task exists yet.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(TeachPermissionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.cleanTask);

        Device.setServiceEnabled(true);
        // The monitor notices the Service switching on and starts the clean with Maps' details
        // page.
        Device.waitFor("the monitor", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("com.example.maps", page.getData().getSchemeSpecificPart());
    }

    @Test
    public void rescanButtonsScanAgainButNotWithin800msOfTheLastTap() throws Exception {
        launch();
        Device.setCache("com.example.maps", 1_000_000);
        click(R.id.rescanbutton);
        waitForScan();
        assertEquals("Photos 12.50 MB", rows().get(0));

        Device.setCache("com.example.maps", 20_000_000);
        // Moving the last tap 800 ms back lets this one through.
        main.lastClickTime -= 800;
        click(R.id.rescanbutton_after);
        waitForScan();
        assertEquals("Maps 20.00 MB", rows().get(0));

        Device.setCache("com.example.maps", 30_000_000);
        // A tap at the same instant is ignored: even after a second and an idle, the list still
        // shows 20 MB, not 30 MB.
        main.lastClickTime = System.currentTimeMillis();
        click(R.id.rescanbutton_after_m);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maps 20.00 MB", rows().get(0));
    }

    @Test
    public void nothingToCleanOffersTheRescanButton() throws Exception {
        // With every cache at zero, this app's too, the clean button hides and rescan shows.
        Device.setCache("com.example.maps", 0);
        Device.setCache("com.example.photos", 0);
        launch();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cleanbuttonlayer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rescanbuttonlayer).getVisibility());
    }

    @Test
    public void appsCleanedInTheLastTenMinutesAreLeftOut() throws Exception {
        SharedPreferences oreo = Device.app().getSharedPreferences("oreo", 0);
        long now = System.currentTimeMillis();
        // Maps was recorded as processed just now, so the scan leaves it out.
        oreo.edit().putString("processed", "com.example.maps;;;;").putLong("lastprocess", now).commit();
        launch();
        assertEquals(List.of("Photos 12.50 MB", "Cache Cleaner 0 B"), rows());

        CacheGetterOreo.RecentProcessChecker checker;
        // Maps cleaned 9 minutes ago is recent, while 11 minutes ago or 11 minutes ahead is not;
        // Photos, never processed, is never recent.
        long[] cleanedAt = {now - 9 * 60_000, now - 11 * 60_000, now + 11 * 60_000};
        boolean[] recent = {true, false, false};
        for (int i = 0; i < cleanedAt.length; i++) {
            oreo.edit().putLong("lastprocess", cleanedAt[i]).commit();
            checker = new CacheGetterOreo.RecentProcessChecker(Device.app());
            assertEquals(recent[i], checker.isRecentCleanedPack("com.example.maps"));
            assertFalse(checker.isRecentCleanedPack("com.example.photos"));
        }
    }

    @Test
    public void withinTheRetryWindowAfterACleanAScanOnlyStepsThroughTheNamesThreeTimes()
            throws Exception {
        // A clean just now puts the scan in its retry window: the list is empty and the counter
        // reads every installed package as passed.
        Device.app().getSharedPreferences("settings", 0).edit()
                .putLong("lastcleansucc", System.currentTimeMillis()).commit();
        launch();
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rescanbuttonlayer).getVisibility());
        int installed = main.getPackageManager().getInstalledPackages(0).size();
        assertEquals(installed + "/" + installed, main.numT.getText().toString());

        // The launch's scan plus two retries make three passes, and the third call declines.
        assertTrue(main.shouldRetryScan());
        assertTrue(main.shouldRetryScan());
        assertFalse(main.shouldRetryScan());
        // With the retry count reset but the clean 151 s back, no retry is allowed.
        main.prefs.edit().putInt("fscanretry2", 0)
                .putLong("lastcleansucc", System.currentTimeMillis() - 151_000).commit();
        assertFalse(main.shouldRetryScan());
    }

    @Test
    public void aPageWithoutResultIsReopenedThreeTimesAtMostWithinBoundedWaits() throws Exception {
        Device.setServiceEnabled(true);
        launch();
        click(R.id.cleanbutton);
        // Cancels the monitor and the page the clean started, so the test drives monitors itself.
        MainActivity_Oreo.CleanAppsCacheTask task = main.cleanTask;
        task.monitor.cancel();
        shadowOf(main).getNextStartedActivity();

        MainActivity_Oreo.CleanAppsCacheTask.Monitor monitor = task.new Monitor("com.example.maps");
        // Pairs of wait given to setWaitTime and the duration that results, in ms: 3000 gives
        // 7000, 9000 gives 11000, 14000 gives 16000, and 20000 gives 15000.
        long[][] waits = {{3000, 7000}, {9000, 11000}, {14000, 16000}, {20000, 15000}};
        for (long[] wait : waits) {
            monitor.setWaitTime(wait[0]);
            assertEquals(wait[1], monitor.duration);
        }

        int reopened = 0;
        // Four monitors with no time left each expire at once, but Maps' page is reopened for the
        // first three only. Whatever monitor the task then holds is cancelled so it doesn't fire
        // on its own.
        for (int i = 0; i < 4; i++) {
            MainActivity_Oreo.CleanAppsCacheTask.Monitor timeout = task.new Monitor("com.example.maps");
            timeout.duration = 0;
            timeout.run();
            task.monitor.cancel();
            Intent page = shadowOf(main).getNextStartedActivity();
            if (page != null) {
                assertEquals("com.example.maps", page.getData().getSchemeSpecificPart());
                reopened++;
            }
        }
        assertEquals(3, reopened);
    }
}
