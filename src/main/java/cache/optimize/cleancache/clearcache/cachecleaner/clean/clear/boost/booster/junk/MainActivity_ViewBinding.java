/*
 * Binds MainActivity's views for ButterKnife's Unbinder contract. The constructor looks up numT,
 * sizeT, list and gotosetting by id, and Utils.findRequired* fails if one is missing. It routes
 * debounced clicks on gotosetting to gotoSettings and on cleanbutton to clean. unbind may run
 * once; it clears the target's fields and both listeners.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Retained only so unbind can clear the gotosetting listener; the next field serves cleanbutton
   * the same way.
   */
  private View view2131230884;

  private View view2131230812;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.numT = Utils.findRequiredViewAsType(source, R.id.num, "field 'numT'", TextView.class);
    target.sizeT = Utils.findRequiredViewAsType(source, R.id.sizetext, "field 'sizeT'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.gotosetting, "field 'gotosetting' and method 'gotoSettings'");
    target.gotosetting = Utils.castView(view, R.id.gotosetting, "field 'gotosetting'", ImageView.class);
    view2131230884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.cleanbutton, "method 'clean'");
    view2131230812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clean();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Throws on any later call, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numT = null;
    target.sizeT = null;
    target.list = null;
    target.gotosetting = null;

    view2131230884.setOnClickListener(null);
    view2131230884 = null;
    view2131230812.setOnClickListener(null);
    view2131230812 = null;
  }
}
