/*
 * Binds MapMarkerActivity's back image and map view fields by looking them up by id in a view
 * tree, and nulls them again on unbind.
 */
package com.synovo.zsxy.baidu;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.synovo.zsxy.R;

public class MapMarkerActivity_ViewBinding implements Unbinder {
  private MapMarkerActivity target;

  @UiThread
  public MapMarkerActivity_ViewBinding(MapMarkerActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapMarkerActivity_ViewBinding(MapMarkerActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has the wrong type.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.baiDuMapView, "field 'mMapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapMarkerActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.mMapView = null;
  }
}
