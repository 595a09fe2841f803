package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (not a test): a phone with three apps and usage access granted starts the
 * launcher's activity, waits for the scan and prints the screen. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.installApp("com.example.maps", "Maps", 48_000_000);
        Device.installApp("com.example.photos", "Photos", 12_500_000);
        Device.installApp("com.example.notes", "Notes", 300_000);
        Device.setCache(Device.app().getPackageName(), 0);
        Device.setUsageAccess(true);

        Activity launcher = Device.launch();
        Activity screen = Device.start(shadowOf(launcher).getNextStartedActivity());
        View clean = screen.findViewById(R.id.cleanbuttonlayer);
        View rescan = screen.findViewById(R.id.rescanbuttonlayer);
        Device.waitFor("the scan", () -> clean.isShown() || rescan.isShown());

        System.out.println("== " + screen.getClass().getSimpleName());
        LinearLayout list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.name) + "  " + text(row, R.id.size));
        }
        System.out.println("Total: " + text(screen.getWindow().getDecorView(), R.id.sizetext));
        System.out.println("Button: " + (clean.isShown() ? "Clean" : "Rescan"));
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
