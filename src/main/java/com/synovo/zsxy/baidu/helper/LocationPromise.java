/*
 * Wraps a single Baidu location fix as a promise-style task: execute configures a LocationClient,
 * registers this object as its listener and starts it. The first success callback posts an
 * OnBdLocation on the event bus, stops and releases the client, then resolves. Failure type codes
 * reject. Each instance owns its own client and onEnd nulls that client, so one instance serves
 * one request, and get builds a fresh instance from the shared context.
 */
package com.synovo.zsxy.baidu.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.synovo.framework.base.TPromise;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.BusProvider;
import com.synovo.framework.helper.SuperLog;
import com.synovo.zsxy.baidu.event.OnBdLocation;

public class LocationPromise extends TPromise implements BDLocationListener {

    /**
     * Created in the constructor and nulled by onEnd; the null check there lets onEnd run more
     * than once without error.
     */
    private LocationClient mLocationClient;

    private String city;

    private LatLng latLng;

    private String province;

    public LocationPromise(Context context) {

        mLocationClient = new LocationClient(context); //声明LocationClient类

    }

    public static LocationPromise get() {
        Context context = AttrGet.getContext();
        return new LocationPromise(context);
    }


    private void init() {
        SuperLog.e("进入定位LocationPromise初始化");

        // High accuracy with address data requested fills the city and province read below;
        // coordinates come back in bd09ll.
        LocationClientOption option = new LocationClientOption();

        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置返回经纬度坐标类型：百度经纬度坐标
        option.setCoorType("bd09ll");

        //需要地址信息
        option.setIsNeedAddress(true);

        //使用gps
        option.setOpenGps(true);

        //GPS有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(true);
        //需要位置描述信息
        option.setIsNeedLocationDescribe(true);
        //需要周边poi信息
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);

        // The listener is registered before start so the first result reaches onReceiveLocation.
        mLocationClient.registerLocationListener(this);

        mLocationClient.start();
    }

    @Override
    protected void execute() {
        init();
    }

    @Override
    protected void onEnd() {

        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        //BDLocation定位结果


        SuperLog.e("定位回调：");

        // Only GPS, network and offline results succeed; an offline fix sets only the coordinates,
        // so city and province stay null on a fresh instance.
        boolean isEnd = false;
        if (location.getLocType() == BDLocation.TypeGpsLocation) { //61 GPS定位结果
            city = location.getCity();
            province = location.getProvince();
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            isEnd = true;
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {  //161 网络定位结果
            city = location.getCity();
            province = location.getProvince();
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            isEnd = true;
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {  //66 离线定位结果
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            isEnd = true;
        } else if (location.getLocType() == BDLocation.TypeServerError) { //167 服务端网络定位失败
            reject(new RuntimeException("定位失败 服务端网络定位失败"));
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {   //63 网络不同导致定位失败，请检查网络是否通畅
            reject(new RuntimeException("定位失败 网络不同导致定位失败，请检查网络是否通畅"));
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {   //62 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
            reject(new RuntimeException("定位失败 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机"));
        } else {
            reject(new RuntimeException("定位失败 未知"));
        }
        SuperLog.e("定位结果：" + JSON.toJSONString(location));

        if (isEnd) {

            // onEnd runs before resolve, so the listener is already removed when the promise
            // callback receives the same object that bus subscribers got.
            OnBdLocation result = new OnBdLocation(city, latLng, location, province);
            BusProvider.post(result);


            //停止定位
            onEnd();
            resolve(result);
        }
    }

    /**
     * Typed resolve callback, so then handlers receive an OnBdLocation directly, as NaviHelper
     * uses it.
     */
    public static abstract class OnResolve extends TPromise.OnResolve<OnBdLocation> {
    }
}
