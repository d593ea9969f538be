package com.symetia.passenger.utils

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint

object LocationManager {
    //单位毫秒
    private const val SEARCH_LOCATION_DELAYTIME: Long = 1000 * 60

    /**
     * This replaces the client's options and restarts it. With isOnceLocation false, fixes repeat
     * about every 60 s. Each fix is converted from GCJ-02 to WGS-84 before anyone sees it.
     */
    fun getLocation(locationClient: AMapLocationClient, isOnceLocation: Boolean = true, block: (Location) -> Unit) {
        // 初始化定位参数
        val locationOption = AMapLocationClientOption()
        // 设置定位场景为SignIn
        locationOption.locationPurpose =
            AMapLocationClientOption.AMapLocationPurpose.SignIn
        // 设置是否只定位一次
        locationOption.isOnceLocation = isOnceLocation
        //设置是否获取最新的定位结果
        locationOption.isOnceLocationLatest = isOnceLocation
        //设置定位间隔,单位毫秒
        locationOption.interval = SEARCH_LOCATION_DELAYTIME
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption)
        //启动定位
        //先停止再开启，便于刷新定位功能
        locationClient.stopLocation()
        locationClient.startLocation()
        //设置异步监听器
        locationClient.setLocationListener { location ->
            //高德坐标转换为84坐标系
            val newLocation = PositionUtil.gcj_To_Gps84(location.longitude, location.latitude)
            newLocation.cityName = location.city
            newLocation.district = location.district
            // The cache is updated before the callback, so code reading Constant.location inside
            // block already sees the new fix. A failed fix (an error code and a zero position) is
            // not cached, so the last good one stays.
            if (location.errorCode == 0) Constant.location = newLocation
            block(newLocation)
        }
    }

    /**
     * Returns the straight-line distance between two points. No coordinate conversion happens
     * here, so both points must be in the same system.
     */
    fun getDistanceBetweenLocation(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Float {
        val DPoint1 = DPoint()
        val DPoint2 = DPoint()
        DPoint1.longitude = lon1
        DPoint1.latitude = lat1
        DPoint2.longitude = lon2
        DPoint2.latitude = lat2

        return CoordinateConverter.calculateLineDistance(DPoint1, DPoint2)
    }
}
