/*
 * Binds the cost-estimating screen's views into the activity's fields and clears them again. bind
 * builds an ActivityUnbinder, and its constructor looks up every view by id through the Finder,
 * casting each to its widget type. unbind sets those same fields back to null. Each unbinder works
 * only once: it drops its own target at the end and throws on a second call.
 */
package cn.midaria.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class RentCostEstimatingActivity$$ViewBinder<T extends RentCostEstimatingActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All view lookups happen while the unbinder is being built, so the activity's fields are
        // filled before bind returns.
        return new ActivityUnbinder<>(target, finder, source);
    }

    protected static class ActivityUnbinder<T extends RentCostEstimatingActivity> implements Unbinder {
        protected T target;

        /**
         * Every lookup is required, so the layout in source must contain all fourteen ids. A
         * missing id or a wrong widget type makes the Finder throw, and the quoted field name
         * appears in that error.
         */
        protected ActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.listView = finder.findRequiredViewAsType(source, R.id.lv_cost_estimate, "field 'listView'", ListView.class);
            target.tvEstimate = finder.findRequiredViewAsType(source, R.id.tv_estimate, "field 'tvEstimate'", TextView.class);
            target.tvCostDuration = finder.findRequiredViewAsType(source, R.id.tv_cost_duration, "field 'tvCostDuration'", TextView.class);
            target.tvDuration = finder.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
            target.tvCostKm = finder.findRequiredViewAsType(source, R.id.tv_cost_km, "field 'tvCostKm'", TextView.class);
            target.tvKm = finder.findRequiredViewAsType(source, R.id.tv_km, "field 'tvKm'", TextView.class);
            target.tvCostTotal = finder.findRequiredViewAsType(source, R.id.tv_cost_total, "field 'tvCostTotal'", TextView.class);
            target.layoutResult = finder.findRequiredViewAsType(source, R.id.layout_estimate_result, "field 'layoutResult'", LinearLayout.class);
            target.ivHelp = finder.findRequiredViewAsType(source, R.id.ic_estimate_help, "field 'ivHelp'", ImageView.class);
            target.tvDiscountDes = finder.findRequiredViewAsType(source, R.id.tv_cost_discountDes, "field 'tvDiscountDes'", TextView.class);
            target.rlDuration = finder.findRequiredViewAsType(source, R.id.rl_cost_estimate_duration, "field 'rlDuration'", RelativeLayout.class);
            target.rlKm = finder.findRequiredViewAsType(source, R.id.rl_cost_estimate_km, "field 'rlKm'", RelativeLayout.class);
            target.rlStart = finder.findRequiredViewAsType(source, R.id.rl_cost_estimate_start, "field 'rlStart'", RelativeLayout.class);
            target.tvCostStart = finder.findRequiredViewAsType(source, R.id.tv_cost_start, "field 'tvCostStart'", TextView.class);
        }

        @Override
        public void unbind() {
            // The target is read into a local so the null check and the clearing below work on the
            // same reference.
            T target = this.target;
            // A null target means unbind has already run, so a repeated call fails loudly instead
            // of doing nothing.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.listView = null;
                target.tvEstimate = null;
                target.tvCostDuration = null;
                target.tvDuration = null;
                target.tvCostKm = null;
                target.tvKm = null;
                target.tvCostTotal = null;
                target.layoutResult = null;
                target.ivHelp = null;
                target.tvDiscountDes = null;
                target.rlDuration = null;
                target.rlKm = null;
                target.rlStart = null;
                target.tvCostStart = null;
                // Clearing the target last is what marks this unbinder as used for the check
                // above.
                this.target = null;
            }
        }
    }
}
