/*
 * Binds the view with id charging_panel into MainActivity.mCharginPanel and returns an Unbinder.
 * That unbinder's constructor does the lookup, and unbind clears the field again.
 */
package cn.midaria.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.ChargingPanel;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        return new ChargingPanelUnbinder<T>(target, finder, source);
    }

    protected static class ChargingPanelUnbinder<T extends MainActivity> implements Unbinder {
        protected T target;

        protected ChargingPanelUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mCharginPanel = finder.findRequiredViewAsType(source, R.id.charging_panel, "field 'mCharginPanel'", ChargingPanel.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // A second unbind call finds target already null and throws, because the first call
            // cleared it.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mCharginPanel = null;

            this.target = null;
        }
    }
}
