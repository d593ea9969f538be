/*
 * Places one non-draggable marker with a fixed icon at a bean's latitude and longitude, titles it
 * with the bean's name, and returns it so the caller keeps a handle to it.
 */
package com.synovo.zsxy.baidu.helper;

import android.content.Context;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.synovo.zsxy.R;
import com.synovo.zsxy.baidu.bean.PointCellBean;

public class MarkerUtil {

    public static Marker addMarker(Context context, MapView mapView, PointCellBean pointCellBean) {
        LatLng latLng = new LatLng(pointCellBean.getLatitude(), pointCellBean.getLongitude());

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
        MarkerOptions option = new MarkerOptions().icon(bitmap).position(latLng).draggable(false)
                .title(pointCellBean.getName());
        // addOverlay returns a general Overlay; the cast holds because these options describe a
        // marker.
        return (Marker) mapView.getMap().addOverlay(option);
    }

}
