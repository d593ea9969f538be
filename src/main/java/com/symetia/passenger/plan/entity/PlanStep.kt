/*
 * Gson model of one route step, holding its candidate bus lines, description, time, distance, type
 * and the Lng1/Lat1 and Lng2/Lat2 coordinate pairs.
 */
package com.symetia.passenger.plan.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class PlanStep :Serializable{

    //每一步的可乘班线
    @SerializedName("Lines")
    var busLinesAvailable: ArrayList<PlanBusLine> = ArrayList()

    @SerializedName("Desc")
    var describe: String = ""

    @SerializedName("TimeSpan")
    var timeInSecond: Int = 0

    @SerializedName("Distance")
    var distanceInMeter: Int = 0

    /**
     * Defaults to 3 when Type is absent, so such a step still gets a chip in the plan list.
     */
    @SerializedName("Type")
    var vehicleType: Int = 3

    //班线的格式
    var stepLineStr: String = ""

    @SerializedName("Lng1")
    var getOnlongitude: Double = .0

    @SerializedName("Lat1")
    var getOnLatitude: Double = .0

    @SerializedName("Lng2")
    var getOfflongitude: Double = .0

    @SerializedName("Lat2")
    var getOffLatitude: Double = .0
}
