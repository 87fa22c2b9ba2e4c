/*
 * Fills the activity's annotated view fields from its layout and clears them again. bind returns
 * an ActivityUnbinder whose constructor looks up each id in source through the Finder, casts the
 * view to the field's declared type and assigns it to the target. unbind sets each of those fields
 * to null and then drops its own target reference, so it can run only once.
 */
package cn.midaria.activity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class RentCarPlaceAnOrderActivity$$ViewBinder<T extends RentCarPlaceAnOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ActivityUnbinder<>(target, finder, source);
  }

  protected static class ActivityUnbinder<T extends RentCarPlaceAnOrderActivity> implements Unbinder {
    protected T target;

    protected ActivityUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: the Finder uses the quoted field description in the error it
      // raises when the id is absent or the view has another class. A layout mismatch therefore
      // fails at bind time.
      target.llEnterprise = finder.findRequiredViewAsType(source, R.id.ll_enterprise_layout, "field 'llEnterprise'", LinearLayout.class);
      target.cbEnterprise = finder.findRequiredViewAsType(source, R.id.cb_enterprise, "field 'cbEnterprise'", CheckBox.class);
      target.ivCar = finder.findRequiredViewAsType(source, R.id.iv_car_rent, "field 'ivCar'", RoundedImageView.class);
      target.tvPlate = finder.findRequiredViewAsType(source, R.id.tv_plate_rent, "field 'tvPlate'", TextView.class);
      target.tvBattery = finder.findRequiredViewAsType(source, R.id.tv_rent_battery, "field 'tvBattery'", TextView.class);
      target.tvCarinfo = finder.findRequiredViewAsType(source, R.id.tv_rent_CarIndo, "field 'tvCarinfo'", TextView.class);
      // The id is cast to Button to match the declared type of tvCount in the activity, so the two
      // must change together.
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_place_an_order_count, "field 'tvCount'", Button.class);
      target.tvInfo1 = finder.findRequiredViewAsType(source, R.id.tv_rent_info1, "field 'tvInfo1'", TextView.class);
      target.tvInfo2 = finder.findRequiredViewAsType(source, R.id.tv_rent_info2, "field 'tvInfo2'", TextView.class);
      target.tvImageCount = finder.findRequiredViewAsType(source, R.id.tv_image_count, "field 'tvImageCount'", TextView.class);
      target.ivHelp = finder.findRequiredViewAsType(source, R.id.iv_insurance_help, "field 'ivHelp'", ImageView.class);
      target.mNoDataView = finder.findRequiredViewAsType(source, R.id.rl_no_data_view, "field 'mNoDataView'", RelativeLayout.class);
      target.mBtAgainLoad = finder.findRequiredViewAsType(source, R.id.bt_again_load, "field 'mBtAgainLoad'", Button.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws rather than doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.llEnterprise = null;
      target.cbEnterprise = null;
      target.ivCar = null;
      target.tvPlate = null;
      target.tvBattery = null;
      target.tvCarinfo = null;
      target.tvCount = null;
      target.tvInfo1 = null;
      target.tvInfo2 = null;
      target.tvImageCount = null;
      target.ivHelp = null;
      target.mNoDataView = null;
      target.mBtAgainLoad = null;

      // Clearing the reference releases the activity and makes any later unbind hit the guard
      // above.
      this.target = null;
    }
  }
}
