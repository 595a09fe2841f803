// Small working replacement of the wave view library (waveview.library, not on any reachable
// registry): start() sets the waves of a WaveView moving, one wave length a second, for ever.
package waveview.library;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public class WaveHelper {
    private final ObjectAnimator shift;

    /** width and height are the screen's; the wave fits itself to its view, so they are unused. */
    public WaveHelper(WaveView waveView, int width, int height) {
        shift = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        shift.start();
    }
}
