/*
 * Binds SettingsActivity's interval row in the ButterKnife pattern. Construction finds the row in
 * the given view, stores it in the activity's field and attaches a debouncing listener that calls
 * chooseInteval. unbind reverses these steps.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View intervalView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the activity's decor view as the search root, so any view in its layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is absent, with a message naming both the field and the method that need
    // it.
    view = Utils.findRequiredView(source, R.id.intervalchooser, "field 'intervalchooser' and method 'chooseInteval'");
    target.intervalchooser = view;
    intervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseInteval();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.intervalchooser = null;

    intervalView.setOnClickListener(null);
    intervalView = null;
  }
}
