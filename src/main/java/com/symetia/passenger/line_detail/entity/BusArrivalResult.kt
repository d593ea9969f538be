/*
 * Maps one JSON response for a line and its waiting station onto mutable fields. Gson fills each
 * annotated field from the key named in its annotation, and a missing key leaves the initializer's
 * value.
 */
package com.symetia.passenger.line_detail.entity

import com.google.gson.annotations.SerializedName

class BusArrivalResult {
    @SerializedName("LineName")
    var lineName = ""

    @SerializedName("LineCode")
    var lineId = 0

    @SerializedName("BizType")
    var lineDirection = 0

    @SerializedName("BeginStationName")
    var firstStationName = ""

    @SerializedName("BeginStationNo")
    var firstStationIndex = 0

    @SerializedName("EndStationName")
    var lastStationName = ""

    @SerializedName("EndStationNo")
    var lastStationIndex = 0

    @SerializedName("BeginTime")
    var beginOutGoingTime = 0

    @SerializedName("EndTime")
    var endOutGoingTime = 0

    @SerializedName("StationNo")
    var waitStationNo = 0

    @SerializedName("StationName")
    var waitStationName = ""

    /**
     * This stays null when the response has no "Stations" key, so check it before iterating.
     */
    @SerializedName("Stations")
    var busList: List<BusEntity>? = null

    /**
     * These last two fields are unannotated, so Gson fills them only from keys spelled exactly
     * like the field names.
     */
    var stationCount = 0
    var isNull = false
}
