/*
 * Butter Knife binder for MeActivity. bind creates a ViewBinding, and its constructor does all the
 * work: it looks up fifteen required views in the source, stores each in the matching field of the
 * target activity, and gives ten of them a debouncing click listener that forwards to
 * target.onClick. The ten clickable views are also kept in private fields. unbind can then clear
 * the activity's fields, detach those listeners and drop the target. A second unbind throws, so
 * each binding can be undone exactly once.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

/**
 * Butter Knife calls this for each bind. The returned Unbinder is the only handle that can later
 * release the views and listeners, so the caller has to keep it.
 */
public class MeActivity$$ViewBinder<T extends MeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewBinding<>(target, finder, source);
  }

  /**
   * Holds a strong reference to the activity from construction until unbind. Per-binding state
   * lives here rather than in the stateless outer binder.
   */
  protected static class ViewBinding<T extends MeActivity> implements Unbinder {
    protected T target;

    /**
     * Only views with a click listener are kept in these fields, so unbind can detach them. Views
     * that only show text or images are reached solely through the target's fields.
     */
    private View orderHistoryView;

    private View messagesView;

    private View rewardsView;

    private View shopView;

    private View userPhotoView;

    private View profileView;

    private View walletView;

    private View serviceView;

    private View moreView;

    private View searchViolationView;

    /**
     * Lookups run in a fixed order. findRequiredView throws if an id is missing from the source,
     * and any fields bound before that point stay assigned on the target.
     */
    protected ViewBinding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Clickable views are fetched untyped first. The listener needs only a View, and castView
      // narrows to the field's declared type for the target. The description string only feeds
      // Butter Knife's error message when the lookup or cast fails.
      view = finder.findRequiredView(source, R.id.iv_user_photo, "field 'mIvPhoto' and method 'onClick'");
      target.mIvPhoto = finder.castView(view, R.id.iv_user_photo, "field 'mIvPhoto'");
      userPhotoView = view;
      // All ten listeners call the same target.onClick. That method tells the views apart by id,
      // so the wiring here is identical for each one. The debouncing base class collapses rapid
      // repeated taps into a single doClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Views without a click binding are found and cast in one call and not retained, because
      // unbind has no listener to remove from them.
      target.mTvName = finder.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);
      target.mIvConstellation = finder.findRequiredViewAsType(source, R.id.iv_constellation, "field 'mIvConstellation'", ImageView.class);
      target.mIvRealNameStatus = finder.findRequiredViewAsType(source, R.id.iv_real_name_status, "field 'mIvRealNameStatus'", ImageView.class);
      target.mIvCarOwnerStatus = finder.findRequiredViewAsType(source, R.id.iv_car_owner_status, "field 'mIvCarOwnerStatus'", ImageView.class);
      target.mTvAccount = finder.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
      view = finder.findRequiredView(source, R.id.piv_my_wallet, "field 'mPivWallet' and method 'onClick'");
      target.mPivWallet = finder.castView(view, R.id.piv_my_wallet, "field 'mPivWallet'");
      walletView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_profile, "field 'mPivProfile' and method 'onClick'");
      target.mPivProfile = finder.castView(view, R.id.piv_profile, "field 'mPivProfile'");
      profileView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_search_violation, "field 'mPivSearchViolation' and method 'onClick'");
      target.mPivSearchViolation = finder.castView(view, R.id.piv_search_violation, "field 'mPivSearchViolation'");
      searchViolationView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_order_history, "field 'mPivOrderHistory' and method 'onClick'");
      target.mPivOrderHistory = finder.castView(view, R.id.piv_order_history, "field 'mPivOrderHistory'");
      orderHistoryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_shop, "field 'mPivShop' and method 'onClick'");
      target.mPivShop = finder.castView(view, R.id.piv_shop, "field 'mPivShop'");
      shopView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_messages, "field 'mPivMessages' and method 'onClick'");
      target.mPivMessages = finder.castView(view, R.id.piv_messages, "field 'mPivMessages'");
      messagesView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_rewards, "field 'mPivRewards' and method 'onClick'");
      target.mPivRewards = finder.castView(view, R.id.piv_rewards, "field 'mPivRewards'");
      rewardsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_service, "field 'mPivService' and method 'onClick'");
      target.mPivService = finder.castView(view, R.id.piv_service, "field 'mPivService'");
      serviceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_more, "field 'mPivMore' and method 'onClick'");
      target.mPivMore = finder.castView(view, R.id.piv_more, "field 'mPivMore'");
      moreView = view;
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
      // this.target is nulled at the end of a successful unbind, so a repeated call lands here and
      // fails fast instead of touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing the activity's fields stops it from reaching views of a layout that is being torn
      // down. Any later access to them fails with a NullPointerException instead of acting on
      // stale views.
      target.mIvPhoto = null;
      target.mTvName = null;
      target.mIvConstellation = null;
      target.mIvRealNameStatus = null;
      target.mIvCarOwnerStatus = null;
      target.mTvAccount = null;
      target.mPivWallet = null;
      target.mPivProfile = null;
      target.mPivSearchViolation = null;
      target.mPivOrderHistory = null;
      target.mPivShop = null;
      target.mPivMessages = null;
      target.mPivRewards = null;
      target.mPivService = null;
      target.mPivMore = null;

      // Each anonymous listener captures target. Removing it from the view breaks the link from
      // the view back to the activity, and then the stored view reference itself is dropped.
      userPhotoView.setOnClickListener(null);
      userPhotoView = null;
      walletView.setOnClickListener(null);
      walletView = null;
      profileView.setOnClickListener(null);
      profileView = null;
      searchViolationView.setOnClickListener(null);
      searchViolationView = null;
      orderHistoryView.setOnClickListener(null);
      orderHistoryView = null;
      shopView.setOnClickListener(null);
      shopView = null;
      messagesView.setOnClickListener(null);
      messagesView = null;
      rewardsView.setOnClickListener(null);
      rewardsView = null;
      serviceView.setOnClickListener(null);
      serviceView = null;
      moreView.setOnClickListener(null);
      moreView = null;

      this.target = null;
    }
  }
}
