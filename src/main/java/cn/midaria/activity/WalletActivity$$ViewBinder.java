/*
 * Connects the five wallet rows of a WalletActivity to its layout and its click handler, and later
 * releases them. bind returns a ViewsUnbinder whose constructor takes each of the five ids in
 * turn: it finds the required view, casts it into the matching activity field, keeps the raw view,
 * and attaches a debouncing listener that forwards clicks to target.OnClick. unbind undoes this
 * once. It clears the activity fields, detaches every listener and drops the held views and
 * target, so a second call fails.
 */
package cn.midaria.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class WalletActivity$$ViewBinder<T extends WalletActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookup and listener wiring happens in the constructor, so binding fails right here if
    // any of the five views is missing from source.
    return new ViewsUnbinder<>(target, finder, source);
  }

  protected static class ViewsUnbinder<T extends WalletActivity> implements Unbinder {
    /**
     * Reset to null by unbind, and a null value is how unbind detects that the bindings were
     * already released.
     */
    protected T target;

    /**
     * The raw views are kept apart from the activity fields so that unbind can still remove their
     * listeners after those fields are nulled.
     */
    private View reserveView;

    private View marginView;

    private View couponView;

    private View cdkeyView;

    private View invoiceView;

    protected ViewsUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.piv_reserve, "field 'mPivReserve' and method 'OnClick'");
      target.mPivReserve = finder.castView(view, R.id.piv_reserve, "field 'mPivReserve'");
      reserveView = view;
      // The listener holds the final target parameter, not the field, so it keeps a reference to
      // the activity until unbind removes the listener.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_margin, "field 'mPivMargin' and method 'OnClick'");
      target.mPivMargin = finder.castView(view, R.id.piv_margin, "field 'mPivMargin'");
      marginView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_coupon, "field 'mPivCoupon' and method 'OnClick'");
      target.mPivCoupon = finder.castView(view, R.id.piv_coupon, "field 'mPivCoupon'");
      couponView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_cdkey, "field 'mPivCDKEY' and method 'OnClick'");
      target.mPivCDKEY = finder.castView(view, R.id.piv_cdkey, "field 'mPivCDKEY'");
      cdkeyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_invoice, "field 'mPivInvoice' and method 'OnClick'");
      target.mPivInvoice = finder.castView(view, R.id.piv_invoice, "field 'mPivInvoice'");
      invoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnClick(clickedView);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, which would otherwise dereference the already nulled view
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPivReserve = null;
      target.mPivMargin = null;
      target.mPivCoupon = null;
      target.mPivCDKEY = null;
      target.mPivInvoice = null;

      reserveView.setOnClickListener(null);
      reserveView = null;
      marginView.setOnClickListener(null);
      marginView = null;
      couponView.setOnClickListener(null);
      couponView = null;
      cdkeyView.setOnClickListener(null);
      cdkeyView = null;
      invoiceView.setOnClickListener(null);
      invoiceView = null;

      this.target = null;
    }
  }
}
