/*
 * Binds MainActivity_Oreo's views for ButterKnife's Unbinder contract. The constructor looks up
 * numT, sizeT, list and gotosetting by id, and Utils.findRequired* fails if one is absent. It also
 * wires debounced clicks on gotosetting and cleanbutton to gotoSettings and clean. unbind undoes
 * this once, nulling the target's fields and detaching both listeners.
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

public class MainActivity_Oreo_ViewBinding implements Unbinder {
  private MainActivity_Oreo target;

  /**
   * Held only so unbind can remove the gotosetting click listener; the next field does the same
   * for cleanbutton.
   */
  private View view2131230884;

  private View view2131230812;

  @UiThread
  public MainActivity_Oreo_ViewBinding(MainActivity_Oreo target) {
    // Searches the whole window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_Oreo_ViewBinding(final MainActivity_Oreo target, View source) {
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
    MainActivity_Oreo target = this.target;
    // A second unbind fails here because the first one cleared target.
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
