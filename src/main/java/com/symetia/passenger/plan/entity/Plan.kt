/*
 * Gson model of one route option, with distance, price, time, walking distance, steps and
 * instructions mapped from capitalized JSON keys. The unannotated fields are matched by their own
 * names, keep their defaults otherwise, and feed the list row.
 */
package com.symetia.passenger.plan.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class Plan : Serializable{

    @SerializedName("Distance")
    var distanceInMeter: Int = 0

    @SerializedName("Price")
    var price: Double = 0.0

    @SerializedName("TimeSpan")
    var timeInSecond: Int = 0

    @SerializedName("WalkDistance")
    var walkDistenceInMeter: Int = 0

    @SerializedName("Steps")
    var steps: ArrayList<PlanStep> = ArrayList()

    @SerializedName("Instructions")
    var instructions: String = ""

    var isNull = false

    //最近公交预计到站、距离
    var nearestBusStatus: String = "--"

    //上车站名、或起点名
    var getOnStation: String = ""

    //乘坐班线名称
    var firstLineName: String = ""
}
