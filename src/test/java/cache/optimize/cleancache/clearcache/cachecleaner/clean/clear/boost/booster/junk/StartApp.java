package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
        Device.waitForScanEnd(screen);

        System.out.println("== " + screen.getClass().getSimpleName());
        for (String row : Device.rows(screen)) {
            System.out.println(row);
        }
        System.out.println("Total: " + text(screen.getWindow().getDecorView(), R.id.sizetext));
        System.out.println("Button: " + (clean.isShown() ? "Clean" : "Rescan"));
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
