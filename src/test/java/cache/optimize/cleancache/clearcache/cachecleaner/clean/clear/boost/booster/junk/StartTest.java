/*
 * Checks where the launcher leads. With usage access it leads to the Oreo main screen, whose scan
 * lists the installed app; without it, to a screen that passes on to CheckPermission_Oreo.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsOnTheListWithUsageAccessAndOnTheGateWithout() throws Exception {
        Device.installApp("com.example.big", "Big", 5_000_000);
        Device.setUsageAccess(true);
        Activity launcher = Device.launch();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity_Oreo.class.getName(), next.getComponent().getClassName());
        MainActivity_Oreo main = Device.start(next);
        // The clean button being shown marks the end of the scan, so the list is read only after
        // that.
        Device.waitFor("the scan", () -> main.findViewById(R.id.cleanbuttonlayer).isShown());
        assertEquals("Big", main.caches.get(main.caches.size() - 1).getAppname());

        Device.setUsageAccess(false);
        // Without usage access, the activity the launcher starts forwards on to the permission
        // gate.
        Activity gate = Device.start(shadowOf(Device.launch()).getNextStartedActivity());
        assertEquals(CheckPermission_Oreo.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }
}
