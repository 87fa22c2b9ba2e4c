/*
 * Connects RoutePlanActivity's mMapView to the layout's map view through Butter Knife. bind
 * returns an unbinder whose constructor finds the required view in source and assigns it. unbind
 * nulls the field and its own target reference.
 */
package cn.midaria.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

import com.baidu.mapapi.map.MapView;

public class RoutePlanActivity$$ViewBinder<T extends RoutePlanActivity> implements butterknife.internal.ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new RoutePlanUnbinder<>(target, finder, source);
  }

  protected static class RoutePlanUnbinder<T extends RoutePlanActivity> implements Unbinder {
    protected T target;

    protected RoutePlanUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mMapView = finder.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is set to null at the end of unbind, so a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMapView = null;

      this.target = null;
    }
  }
}
