/*
 * Connects MyProfileActivity to its layout. It looks up three PreferenceItemView items by id,
 * stores them in the activity's fields, and routes clicks on the two check items to the activity's
 * onClick. bind creates a ViewUnbinder whose constructor does all the lookups. unbind later clears
 * the same fields and listeners, so the two must stay in step.
 */
package cn.midaria.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

public class MyProfileActivity$$ViewBinder<T extends MyProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  protected static class ViewUnbinder<T extends MyProfileActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listener, because the matching activity field is set to
     * null first.
     */
    private View checkRealNameView;

    private View checkCarOwnerView;

    protected ViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.pivName = finder.findRequiredViewAsType(source, R.id.piv_real_name, "field 'pivName'", PreferenceItemView.class);
      view = finder.findRequiredView(source, R.id.piv_check_real_name, "field 'pivCheckRealName' and method 'onClick'");
      target.pivCheckRealName = finder.castView(view, R.id.piv_check_real_name, "field 'pivCheckRealName'");
      checkRealNameView = view;
      // Clicks pass through a debouncing listener, which drops a click that follows another too
      // closely. They then go to the activity's shared onClick, which switches on the view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_check_car_owner, "field 'pivCheckCarOwner' and method 'onClick'");
      target.pivCheckCarOwner = finder.castView(view, R.id.piv_check_car_owner, "field 'pivCheckCarOwner'");
      checkCarOwnerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call finds target null and throws rather than clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.pivName = null;
      target.pivCheckRealName = null;
      target.pivCheckCarOwner = null;

      checkRealNameView.setOnClickListener(null);
      checkRealNameView = null;
      checkCarOwnerView.setOnClickListener(null);
      checkCarOwnerView = null;

      this.target = null;
    }
  }
}
