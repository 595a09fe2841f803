/*
 * When bound, sends clicks on ProActivity's intervalchooser view to chooseInteval through a
 * debounced listener; unbind removes that listener and may run only once.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProActivity_ViewBinding implements Unbinder {
  private ProActivity target;

  /**
   * Retained so unbind can clear the listener it set.
   */
  private View view2131230895;

  @UiThread
  public ProActivity_ViewBinding(ProActivity target) {
    // Uses the activity window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProActivity_ViewBinding(final ProActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.intervalchooser, "method 'chooseInteval'");
    view2131230895 = view;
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
    ProActivity target = this.target;
    // Throws on a second call, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131230895.setOnClickListener(null);
    view2131230895 = null;
  }
}
