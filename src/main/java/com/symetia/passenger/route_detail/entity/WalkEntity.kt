package com.symetia.passenger.route_detail.entity

/**
 * All four values are plain degrees, and nothing checks their range. The order is latitude before
 * longitude.
 */
class WalkEntity
/**
 * 构造函数
 * @param startLat  开始点的纬度
 * @param startLng  开始点的经度
 * @param endLat    结束点的纬度
 * @param endLng    结束点的经度
 */
(
        /**
         * start position latitude正数北纬 负数南纬
         */
        var startLat: Double,
        /**
         * start position longitude 正数东经 负数西经
         */
        var startLng: Double,
        /**
         * end position latitude 正数北纬 负数南纬
         */
        var endLat: Double,
        /**
         * end position longitude 正数东经 负数西经
         */
        var endLng: Double)
