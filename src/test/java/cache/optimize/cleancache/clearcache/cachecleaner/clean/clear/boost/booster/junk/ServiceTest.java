/*
 * Drives the accessibility Service with fake Settings-app window events and checks which node it
 * clicks and when it reports the end. Each test starts from enable(), which turns the service on,
 * sets the task id to 42 and names the app whose cache is cleared. Events then go through
 * onAccessibilityEvent in the order the real screens appear: first the app's details page, then
 * its storage page.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.SettingsApp.APP_DETAILS;
import static cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.SettingsApp.row;
import static cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.SettingsApp.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The accessibility Service's choices on the Settings app's screens, Android O and later. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    Service service;

    /**
     * Runs before every test so each one starts a fresh run; the task id 42 set here later shows
     * up in the broadcast action "end42".
     */
    @Before
    public void enable() {
        service = Robolectric.setupService(Service.class);
        Service.enable();
        Service.setTaskID(42);
        Service.packageName = "com.example.maps";
    }

    /**
     * True when the Robolectric shadow recorded a click action on the node; other recorded actions
     * do not count.
     */
    static boolean clicked(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void ofTwoStorageEntriesTheLowerOneIsClickedOrTheSecondWhenNeitherHasAPlace() {
        AccessibilityNodeInfo lower = row("Storage", 480);
        AccessibilityNodeInfo upper = row("Storage", 120);
        // A top of 480 lies below a top of 120 on screen, so the lower row is the one expected to
        // be clicked.
        service.onAccessibilityEvent(settings(APP_DETAILS, lower, upper));
        assertTrue(clicked(lower));
        assertFalse(clicked(upper));

        // Turns the service on again so that the second event is handled as a fresh first step
        // instead of following the click above.
        Service.enable();
        AccessibilityNodeInfo first = row("Storage", 0);
        AccessibilityNodeInfo second = row("Storage", 0);
        // Empty bounds give both rows a top of 0, so neither row is lower and the tie goes to the
        // later row.
        first.setBoundsInScreen(new android.graphics.Rect());
        second.setBoundsInScreen(new android.graphics.Rect());
        service.onAccessibilityEvent(settings(APP_DETAILS, first, second));
        assertFalse(clicked(first));
        assertTrue(clicked(second));
    }

    @Test
    public void aLabelThatIsNotClickableIsClickedThroughItsRow() {
        AccessibilityNodeInfo entry = AccessibilityNodeInfo.obtain();
        entry.setClickable(true);
        AccessibilityNodeInfo label = row("Storage", 300);
        label.setClickable(false);
        shadowOf(entry).addChild(label);
        service.onAccessibilityEvent(settings(APP_DETAILS, entry));
        assertTrue(clicked(entry));
        assertFalse(clicked(label));
    }

    @Test
    public void eventsFromOtherAppsOrAfterTwentySecondsAreIgnored() {
        AccessibilityNodeInfo storage = row("Storage", 300);
        service.onAccessibilityEvent(SettingsApp.screen("com.example.other", APP_DETAILS, storage));
        assertFalse(clicked(storage));

        // Moves the start 20 000 ms into the past, so the next event arrives at least twenty
        // seconds after enable() and must be ignored.
        Service.startTime -= 20_000;
        service.onAccessibilityEvent(settings(APP_DETAILS, storage));
        assertFalse(clicked(storage));
    }

    @Test
    public void theEndIsBroadcastWithThePackageOnceTheClickedButtonShowsDisabled() {
        service.onAccessibilityEvent(settings(APP_DETAILS, row("Storage", 300)));
        AccessibilityNodeInfo clear = row("Clear cache", 500);
        service.onAccessibilityEvent(SettingsApp.storagePage(clear, true));
        assertTrue(clicked(clear));
        // A page whose button is still enabled sends nothing; only the greyed-out button after the
        // click counts as done.
        service.onAccessibilityEvent(SettingsApp.storagePage(row("Clear cache", 500), true));
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().isEmpty());

        service.onAccessibilityEvent(SettingsApp.storagePage(row("Clear cache", 500), false));
        List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("end42", sent.get(0).getAction());
        assertEquals("com.example.maps", sent.get(0).getStringExtra("pack"));
        assertFalse(Service.active);
    }
}
