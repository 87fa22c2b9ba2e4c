/*
 * Binds the activity's tvPayHide text view for Butter Knife and later releases it. bind creates an
 * unbinder whose constructor looks the view up by id and fails if it is missing or not a TextView.
 * unbind clears both the activity field and the stored target.
 */
package cn.midaria.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class OrderDetailsRentCarPayActivity$$ViewBinder<T extends OrderDetailsRentCarPayActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {

        return new ViewUnbinder<>(target, finder, source);
    }

    protected static class ViewUnbinder<T extends OrderDetailsRentCarPayActivity> implements Unbinder {

        protected T target;

        protected ViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.tvPayHide = finder.findRequiredViewAsType(source, R.id.tvPayHide, "field 'tvPayHide'", TextView.class);
        }


        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws, so each binding can be
            // released only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");


            target.tvPayHide = null;

            this.target = null;
        }

    }

}
