/*
 * Drives MainActivity through Robolectric on a device that reports SDK 25, or 22 in some tests,
 * with four apps whose caches sit around the list's cut-off. Each test launches through Device and
 * waits for the main page. It then taps views by id and idles the main looper, so posted work runs
 * before it checks rows, visibilities, started intents, dialogs and the "settings" preferences.
 * Below M one tap cleans at once. From M a dialog offers an automatic clean through the
 * accessibility Service or a manual one through the storage settings.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.NativeContainer;
import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.NativeSingleLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Below Android O: MainActivity's scan, its ways to clean, rating, offer wall, pro buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class LegacyTest {
    MainActivity main;

    @Before
    public void phone() {
        // Forces the pre-O code path; the below-M tests lower it again to 22 before launching.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Service.disable();
        // Sizes straddle the cut-off: Notes at 26,625 bytes is listed, while Tiny at 26,624 bytes
        // (26 × 1024) is not, as the first test's rows show.
        Device.installApp("com.example.maps", "Maps", 48_000_000);
        Device.installApp("com.example.photos", "Photos", 12_500_000);
        Device.installApp("com.example.notes", "Notes", 26_625);
        Device.installApp("com.example.tiny", "Tiny", 26_624);
        // This app's own package reports no cache, so it falls under the cut-off and out of every
        // list here.
        Device.setCache(Device.app().getPackageName(), 0);
    }

    @After
    public void stopMonitor() {
        // The monitor acts alongside the test (tests poll with Device.waitFor until it does), so
        // its finished flag is set after each test that launched a screen.
        if (main != null && main.accMonitor != null) {
            main.accMonitor.finished = true;
        }
    }

    MainActivity launch() throws Exception {
        // The cast holds because below O the launcher intent names MainActivity itself.
        main = (MainActivity) Device.launch();
        View page = main.findViewById(R.id.mainpage);
        // The main page turning visible is taken as the end of the scan, so assertions after
        // launch see the finished list.
        Device.waitFor("the scan", () -> page.getVisibility() == View.VISIBLE);
        return main;
    }

    List<String> rows() {
        return Device.rows(main);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // Runs what the click posted, such as dialogs and started activities, before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void scanListsCachesAbove26KbLargestFirstWithTheTotal() throws Exception {
        // A 3.2 GB cache adds a GB row and shows that rows are sorted largest first.
        Device.installApp("com.example.vault", "Vault", 3_200_000_000L);
        launch();
        // Sizes are SI-formatted, so 26,625 bytes reads 26.63 kB; Tiny and this app's empty cache
        // are absent.
        assertEquals(List.of("Vault 3.20 GB", "Maps 48.00 MB", "Photos 12.50 MB", "Notes 26.63 kB"),
                rows());
        // The total is the four listed caches summed, 3,260,526,625 bytes, formatted the same way.
        assertEquals(Formatter.formatFileSize(main, 3_200_000_000L + 48_000_000 + 12_500_000 + 26_625),
                main.sizeT.getText().toString());
        assertEquals(View.GONE, visibility(R.id.loadingpage));
        assertEquals(View.VISIBLE, visibility(R.id.cleanbuttonlayer));
        assertEquals(View.INVISIBLE, visibility(R.id.rescanbuttonlayer));
    }

    @Test
    @Config(shadows = BrokenSizeQuery.class)
    public void aPackageWhoseSizeQueryThrowsIsLeftOutAndTheScanEnds() throws Exception {
        // BrokenSizeQuery throws for Photos, yet the scan still ends with the clean button shown.
        launch();
        // Photos drops out because its query threw; Tiny drops out because it is under the
        // cut-off.
        assertEquals(List.of("Maps 48.00 MB", "Notes 26.63 kB"), rows());
        assertEquals(View.VISIBLE, visibility(R.id.cleanbuttonlayer));
    }

    @Test
    public void fromTheSecondLaunchANativeAdShowsAboveTheRows() throws Exception {
        launch();
        // No native loader exists on the first launch, so an app row leads the list.
        assertNull(main.nativeLoader);
        assertEquals("Maps 48.00 MB", rows().get(0));

        // From the second launch a "Sponsored" ad row, which has no size text, sits above the app
        // rows.
        launch();
        assertEquals("Sponsored", rows().get(0));
        assertEquals("Maps 48.00 MB", rows().get(1));

        // Builds a loader by hand to check that attatchTo then loadNative puts the container's
        // full native view into the parent as its first child and calls the ready callback before
        // loadNative returns.
        NativeContainer container = new NativeContainer(main, R.layout.cache_ad, R.id.icon, R.id.name,
                0, R.id.cta, R.id.adchoiceContainer);
        NativeSingleLoader loader = new NativeSingleLoader(main, container, false, "placement", "", 0);
        FrameLayout parent = new FrameLayout(main);
        boolean[] ready = {false};
        loader.attatchTo(parent, () -> ready[0] = true);
        loader.loadNative();
        assertTrue(ready[0]);
        assertEquals(container.getNativeViewAll(), parent.getChildAt(0));
    }

    @Test
    public void cleanBelowMFreesStorageShowsSuccessThenTheNativeAd() throws Exception {
        // SDK 22 is below M, where one tap on the clean button cleans without a dialog.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // Launched twice so the native ad is loaded, since the previous test shows it exists only
        // from the second launch.
        launch();
        launch();
        click(R.id.cleanbutton);
        assertEquals(View.VISIBLE, visibility(R.id.aftercleanlayer));
        assertEquals(View.VISIBLE, visibility(R.id.clean_succ_layer));
        assertEquals(View.GONE, visibility(R.id.native_ad_layer));
        assertEquals(2, main.prefs.getInt("succcount", 0));
        assertTrue(main.prefs.getLong("lastcleansucc", 0) > 0);

        // After 2 seconds of looper time the success layer gives way to the native ad layer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, visibility(R.id.clean_succ_layer));
        assertEquals(View.VISIBLE, visibility(R.id.native_ad_layer));
    }

    static final String STORAGE_SETTINGS = "android.settings.INTERNAL_STORAGE_SETTINGS";

    /** The phone's Settings app answers the storage-settings intent. */
    static void settingsAppHasStorageSettings() {
        // Registers a Settings activity for the storage-settings action, so the package manager
        // resolves an activity for that intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.StorageSettings";
        shadowOf(Device.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(STORAGE_SETTINGS), info);
    }

    View dialogView(int id) {
        // Looks in the most recently shown dialog, where the clean choice and the teaching screens
        // keep their buttons.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void automaticCleanFromMClearsThroughTheStorageSettingsAndSkipsTheDialogAfter()
            throws Exception {
        // With the Service enabled at SDK 25, picking automatic in the choice dialog goes straight
        // to the storage settings.
        settingsAppHasStorageSettings();
        Device.setServiceEnabled(true);
        launch();
        // The Service is built directly and handed, one by one, the events the Settings app's
        // screens would send.
        Service service = Robolectric.setupService(Service.class);
        click(R.id.cleanbutton);
        dialogView(R.id.chooseauto).performClick();
        assertEquals(STORAGE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The Service should click these rows in order: Internal storage, then Cached data, then
        // OK in the confirm dialog. The final storage page with no row is when it sends the user
        // back.
        AccessibilityNodeInfo internal = SettingsApp.row("Internal storage", 100);
        service.onAccessibilityEvent(SettingsApp.settings("com.android.settings.SubSettings", internal));
        AccessibilityNodeInfo cached = SettingsApp.row("Cached data", 400);
        service.onAccessibilityEvent(SettingsApp.settings("com.android.settings.SubSettings", cached));
        AccessibilityNodeInfo ok = SettingsApp.row("OK", 300);
        service.onAccessibilityEvent(SettingsApp.settings("android.app.AlertDialog", ok));
        service.onAccessibilityEvent(SettingsApp.settings("com.android.settings.SubSettings"));
        assertTrue(ServiceTest.clicked(internal));
        assertTrue(ServiceTest.clicked(cached));
        assertTrue(ServiceTest.clicked(ok));
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("cleaned", false));

        // Handing the Service's intent, which carries cleaned=true, to onNewIntent shows the
        // after-clean layer and stores autosucc.
        main.onNewIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.aftercleanlayer_m));
        assertTrue(main.prefs.getBoolean("autosucc", false));
        assertEquals(2, main.prefs.getInt("succcount", 0));

        // Once autosucc is stored, the next clean skips the choice dialog: the latest dialog is
        // unchanged and the storage settings open at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(R.id.cleanbutton);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(STORAGE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void automaticCleanWithoutTheServiceTeachesItThenOpensStorageOnceItIsOn()
            throws Exception {
        // With the Service left off, choosing automatic shows a teaching dialog whose OK opens the
        // accessibility settings.
        settingsAppHasStorageSettings();
        launch();
        click(R.id.cleanbutton);
        dialogView(R.id.chooseauto).performClick();
        dialogView(R.id.cache_ok).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());

        // No tap follows; the app's monitor notices the Service switching on, and the test polls
        // until it opens the storage settings.
        Device.setServiceEnabled(true);
        Device.waitFor("the monitor", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(STORAGE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void manualCleanTeachesOnceThenCountsShrunkenCachesOnReturn() throws Exception {
        // The first time, choosing manual shows a teaching dialog whose OK opens the storage
        // settings.
        settingsAppHasStorageSettings();
        launch();
        click(R.id.cleanbutton);
        dialogView(R.id.choosemanual).performClick();
        dialogView(R.id.cache_ok).performClick();
        Intent storage = shadowOf(main).getNextStartedActivity();
        assertEquals(STORAGE_SETTINGS, storage.getAction());

        // Photos' cache empties as if the user cleared it, then the return is delivered with
        // request code 1.
        Device.setCache("com.example.photos", 0);
        main.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.aftercleanlayer_m));
        assertEquals(2, main.prefs.getInt("succcount", 0));

        // The teaching dialog is not shown again; choosing manual now opens the settings directly.
        main.findViewById(R.id.cleanbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(R.id.choosemanual).performClick();
        assertEquals(STORAGE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The manual clean, already taught: the storage settings open, and the user comes back. */
    void cleanByHandAndReturn() {
        click(R.id.cleanbutton);
        dialogView(R.id.choosemanual).performClick();
        assertEquals(STORAGE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recheckNeedsOneTwoOrThreeShrunkenCachesByListSize() throws Exception {
        // Seventeen apps of about 1 MB join Maps, Photos and Notes for 20 listed rows, with Tiny
        // still left out.
        for (int i = 0; i < 17; i++) {
            Device.installApp("com.example.app" + i, "App " + i, 1_000_000 + i);
        }
        settingsAppHasStorageSettings();
        // Marks the manual clean as already taught, so cleanByHandAndReturn's tap opens the
        // settings without the teaching dialog.
        Device.app().getSharedPreferences("settings", 0).edit().putBoolean("teachManual", true).commit();
        launch();
        cleanByHandAndReturn();
        // With 20 rows the recheck needs three shrunken caches.
        assertEquals(3, main.cleanThreshold);

        // Dropping ten entries leaves ten, and the threshold falls to two.
        main.caches.subList(0, 10).clear();
        Device.setCache("com.example.maps", 0);
        cleanByHandAndReturn();
        assertEquals(2, main.cleanThreshold);
        // Only Maps shrank, one short of two, so no success layer.
        assertEquals(View.INVISIBLE, visibility(R.id.aftercleanlayer_m));

        // Emptying Photos too reaches two, and the success layer shows.
        Device.setCache("com.example.photos", 0);
        cleanByHandAndReturn();
        assertEquals(View.VISIBLE, visibility(R.id.aftercleanlayer_m));
    }

    @Test
    public void rescanButtonsScanAgainNotWithin800msAndOnlyStepThroughNamesRightAfterAClean()
            throws Exception {
        launch();
        // Shrinking Maps to 1 MB moves Photos to the top after the rescan.
        Device.setCache("com.example.maps", 1_000_000);
        click(R.id.rescanbutton);
        Device.waitForScanEnd(main);
        assertEquals("Photos 12.50 MB", rows().get(0));

        Device.setCache("com.example.maps", 20_000_000);
        // A tap exactly 800 ms after the last rescan goes through.
        ReflectionHelpers.setField(main, "lastRescanTime", System.currentTimeMillis() - 800);
        click(R.id.rescanbutton_after);
        Device.waitForScanEnd(main);
        assertEquals("Maps 20.00 MB", rows().get(0));

        // A tap at the same instant is ignored, so the rows stay as they were.
        ReflectionHelpers.setField(main, "lastRescanTime", System.currentTimeMillis());
        click(R.id.rescanbutton_after_m);
        assertEquals("Maps 20.00 MB", rows().get(0));

        // A fresh lastcleansucc, with the rescan clock cleared, makes the scan only step through
        // names: nothing is listed and the rescan button shows.
        main.prefs.edit().putLong("lastcleansucc", System.currentTimeMillis()).commit();
        ReflectionHelpers.setField(main, "lastRescanTime", 0L);
        click(R.id.rescanbutton);
        Device.waitForScanEnd(main);
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.rescanbuttonlayer));
    }

    @Test
    public void theRateDialogShowsOnceAfterMoreThanSixCleans() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // succcount starts at 5, and at SDK 22 each tap cleans at once.
        Device.app().getSharedPreferences("settings", 0).edit().putInt("succcount", 5).commit();
        launch();
        click(R.id.cleanbutton);
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.cleanbutton);
        // No rate dialog right after either clean; it appears only once 2.5 s of looper time pass
        // after the second.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars replace the rate dialog with a thanks alert whose message starts with the
        // five-star text. Its positive button opens this app's market details URI.
        AlertDialog thanks =
                (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) thanks.findViewById(android.R.id.message)).getText().toString()
                .startsWith(main.getString(R.string.thanksfor5stars)));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        // A further clean shows no new dialog, so the rate dialog is offered once.
        click(R.id.cleanbutton);
        assertEquals(thanks, ShadowDialog.getLatestDialog());

        // Called directly, a three-star rating gets the plain thanks message.
        main.showRateDialog();
        rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.thanksrate),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The resource id the drawable was created from tells the two gift icon variants apart.
     */
    int image(int id) {
        ImageView view = main.findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void giftIconsOpenTheOfferWallAndFollowThe36HourRule() throws Exception {
        launch();
        assertEquals(R.drawable.cache_gift_white_p, image(R.id.appwall));
        assertEquals(R.drawable.cache_gift_black_p, image(R.id.appwall_after));
        // Each of the three gift buttons starts the offer wall activity with the same extras.
        for (int id : new int[] {R.id.appwall, R.id.appwall_after, R.id.appwall_after_m}) {
            click(id);
            Intent wall = shadowOf(main).getNextStartedActivity();
            assertEquals("com.duapps.ad.offerwall.ui.OfferWallAct", wall.getComponent().getClassName());
            assertEquals(140809, wall.getIntExtra("pid", 0));
            assertEquals("#2f2f2f", wall.getStringExtra("KEY_TAB_BACKGROUND_COLOR"));
            assertEquals(main.getString(R.string.featuredapps), wall.getStringExtra("KEY_TITLE"));
        }
        // After a visit the icons switch to the variants without _p.
        assertEquals(R.drawable.cache_gift_white, image(R.id.appwall));
        assertEquals(R.drawable.cache_gift_black, image(R.id.appwall_after_m));

        // The next launch hides the gift button. With appwall_t moved 37 hours back, past 36, it
        // shows again with the _p icon.
        launch();
        assertEquals(View.GONE, visibility(R.id.appwall));
        main.prefs.edit().putLong("appwall_t", System.currentTimeMillis() - 37 * 3600_000L).commit();
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.appwall));
        assertEquals(R.drawable.cache_gift_white_p, image(R.id.appwall));
    }

    @Test
    public void proButtonsOpenTheProScreen() throws Exception {
        launch();
        for (int id : new int[] {R.id.noad, R.id.probutton_after, R.id.probutton_after_m}) {
            click(id);
            assertEquals(ProActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
