package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

/**
 * The Settings app's screens as the accessibility service sees them: a window event from
 * com.android.settings whose source is a tree of labelled nodes.
 */
public final class SettingsApp {
    public static final String APP_DETAILS =
            "com.android.settings.applications.InstalledAppDetailsTop";

    private SettingsApp() {
    }

    /** A clickable labelled row at the given top on screen. */
    public static AccessibilityNodeInfo row(String text, int top) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(true);
        node.setEnabled(true);
        node.setBoundsInScreen(new Rect(0, top, 100, top + 40));
        return node;
    }

    public static AccessibilityEvent screen(String packageName, String className,
                                            AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

    public static AccessibilityEvent settings(String className, AccessibilityNodeInfo... children) {
        return screen("com.android.settings", className, children);
    }

    /** The storage page of an app, with its clear-cache button enabled or greyed out. */
    public static AccessibilityEvent storagePage(AccessibilityNodeInfo clearCache, boolean enabled) {
        clearCache.setEnabled(enabled);
        return settings("com.android.settings.SubSettings", clearCache);
    }

    /** Clears the cache of the app whose page is open, as a user's Settings app answers. */
    public static void clearCacheOnItsPage(Service service) {
        service.onAccessibilityEvent(settings(APP_DETAILS, row("Storage", 300)));
        AccessibilityNodeInfo clear = row("Clear cache", 500);
        service.onAccessibilityEvent(storagePage(clear, true));
        service.onAccessibilityEvent(storagePage(row("Clear cache", 500), false));
    }
}
