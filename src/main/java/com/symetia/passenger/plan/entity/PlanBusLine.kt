/*
 * Gson model of one bus line usable for a step: line name and code, both terminal stations, and
 * the boarding and alighting stations taken from StationName1/StationNo1 and
 * StationName2/StationNo2. Keys missing from the JSON leave the field defaults.
 */
package com.symetia.passenger.plan.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PlanBusLine : Serializable {

    //乘班线名称
    @SerializedName("LineName")
    var lineName: String = ""

    //起始站名
    @SerializedName("BeginStationName")
    var firstStationName: String = ""

    //起始站号
    @SerializedName("BeginStationNo")
    var firstStationId: Int = 0

    //终点站名
    @SerializedName("EndStationName")
    var lastStationName: String = ""

    //终点站号
    @SerializedName("EndStationNo")
    var lastStationId: Int = 0

    //上车站名
    @SerializedName("StationName1")
    var getOnStationName: String = ""

    //上车站名号
    @SerializedName("StationNo1")
    var getOnStationId: Int = 0

    //下车站名
    @SerializedName("StationName2")
    var getOffStationName: String = ""

    //下车站名号
    @SerializedName("StationNo2")
    var getOffStationId: Int = 0

    //查询班线id
    @SerializedName("LineCode")
    var lineId: Int = 0

    /**
     * Read from the BizType key, and stays 1 when that key is absent.
     */
    @SerializedName("BizType")
    var lineDirection: Int = 1
}
