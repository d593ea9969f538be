/*
 * Shows a Baidu map with one marker per point passed in as JSON, centres it on the device's
 * position and offers navigation to a tapped marker. Setup runs in afterBindViewId: it takes the
 * BaiduMap from the bound MapView, starts an asynchronous location request, then parses the
 * "locations" extra and adds markers without waiting for the fix. Marker taps come back through
 * onMarkerClick, which opens a two-button confirm dialog whose left button starts navigation. The
 * activity's resume, pause and destroy callbacks are forwarded to the MapView.
 */
package com.synovo.zsxy.baidu;

import android.app.Dialog;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.synovo.framework.base.BaseActivity;
import com.synovo.framework.base.TitleBarBuild;
import com.synovo.framework.dialog.ConfirmDialog;
import com.synovo.framework.dialog.dialogBean.ConfirmDialogBean;
import com.synovo.framework.dialog.dialogListener.SelectListenerTwo;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.DialogHelper;
import com.synovo.framework.helper.PermissionHelper;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.zsxy.R;
import com.synovo.zsxy.baidu.bean.NaviRouteBean;
import com.synovo.zsxy.baidu.bean.PointCellBean;
import com.synovo.zsxy.baidu.event.OnBdLocation;
import com.synovo.zsxy.baidu.helper.LocationPromise;
import com.synovo.zsxy.baidu.helper.MarkerUtil;
import com.synovo.zsxy.baidu.helper.NaviHelper;
import com.yanzhenjie.permission.Permission;

import java.util.List;

public class MapMarkerActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {
    @BindView(R.id.baiDuMapView)
    MapView mMapView;

    @BindView(R.id.back)
    ImageView back;


    /**
     * Set from mMapView in afterBindViewId; getMyLocation and the marker listener both dereference
     * it, so it must be assigned before either runs.
     */
    BaiduMap mBaiduMap;

    @Override
    public void onCreateContentView() {
        setContentView(R.layout.activity_map_marker);
    }

    @Override
    public TitleBarBuild addTitle() {
        // Supplies no title bar build; closing is handled by the layout's own back image instead.
        return null;
    }

    @Override
    public void afterBindViewId() {
        // Must come before getMyLocation, which uses mBaiduMap straight away.
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //普通视图

        mMapView.showZoomControls(true);

        // Only starts the permission and location request; the result arrives later, so marker
        // setup below proceeds without a fix.
        getMyLocation();
        // The extra holds a JSON array that is parsed into PointCellBean objects.
        String locations = getIntent().getExtras().getString("locations");

        SuperLog.e("getStringlocations" + locations);
        List<PointCellBean> pointCellBeans = JSON.parseArray(locations, PointCellBean.class);

        // An empty list logs nothing here and shows no markers.
        if (!pointCellBeans.isEmpty()) {
            SuperLog.e(JSON.toJSONString(pointCellBeans.get(0)));
        }

        setMarkers(mMapView, pointCellBeans);

        // Routes every marker tap to onMarkerClick below.
        mBaiduMap.setOnMarkerClickListener(this);

        back.setOnClickListener(view -> {
            MapMarkerActivity.this.finish();
        });
    }

    /*
     * 获取我的位置
     * */
    public void getMyLocation() {
        // Zooms to level 18 immediately, before any location fix arrives.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(18).build());
        mBaiduMap.setMapStatus(update);
        SuperLog.e("开始进行定位功能");
        // The callback runs only once location permission is granted; the hint string explains the
        // request to the user.
        PermissionHelper.dialogAndPermission(AttrGet.getContext(), Permission.Group.LOCATION, AttrGet.getString(R.string.permission_location_hint), () -> {
            SuperLog.e("定位权限获取成功");
            // The chain registers a success handler and an error handler, and nothing happens
            // until start() is called.
            LocationPromise.get().then(new LocationPromise.OnResolve() {
                @Override
                public Object onResolve(OnBdLocation location) {
                    // Turns on the my-location layer so the location data set below is drawn.
                    mBaiduMap.setMyLocationEnabled(true);
                    SuperLog.e("_________");
                    SuperLog.e(location.getLocation().getRadius());
                    SuperLog.e(location.getLocation().getDirection());
                    // Accuracy comes from the fix's radius and direction is clockwise in degrees,
                    // with latitude and longitude taken from the converted LatLng.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getLocation().getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getLocation().getDirection()).latitude(location.getLatLng().latitude)
                            .longitude(location.getLatLng().longitude).build();

                    //设置我的位置
                    mBaiduMap.setMyLocationData(locData);
                    LatLng latLng = location.getLatLng();
                    // Recentres the map on the fix once it arrives.
                    MapStatusUpdate target = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build());
                    mBaiduMap.setMapStatus(target);


                    return null;
                }
            }).error(e -> {
                // On failure the user sees a toast and the stack trace is printed; the map keeps
                // its zoom-18 status.
                AttrGet.showToast("定位失败");
                StackHelper.printStack(e);
            }).start();
        });
    }

    /**
     * Adds each point through MarkerUtil; onMarkerClick later reads each marker's title and
     * position.
     */
    public void setMarkers(MapView mapView, List<PointCellBean> pointCellBeans) {
        for (PointCellBean x : pointCellBeans) {
            MarkerUtil.addMarker(this, mapView, x);
            if (x.getName().equals("老南街广场")) {
                new LatLng(x.getLatitude(), x.getLongitude());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //地图MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //地图MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //地图MapView的生命周期与Activity同步，在activity执行onDestroy时执行mMapView.onDestroy()
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Left button starts navigation; right button does nothing.
        DialogHelper.showConfirmDialogTwo(this, new ConfirmDialogBean("温馨提示", "是否导航去" + marker.getTitle() + "！", ConfirmDialog.ConfirmDialogType.TwoBtn), new SelectListenerTwo() {
            @Override
            public void onLeftBtnClick(Dialog dialog) {

                SuperLog.e(marker.getTitle());
                // The route targets the marker's position, with its title passed in both name
                // slots.
                NaviHelper naviHelper = new NaviHelper(MapMarkerActivity.this, new NaviRouteBean(marker.getPosition(), marker.getTitle(),
                        marker.getTitle()));
                naviHelper.goToNavi();
            }

            @Override
            public void onRightBtnClick(Dialog dialog) {

            }
        });

        // Returning true tells the map the click was handled.
        return true;
    }
}
