/*
 * Maps a line's JSON description and its station list onto fields via Gson.
 */
package com.symetia.passenger.line_detail.entity

import com.google.gson.annotations.SerializedName

class BusLine {
    @SerializedName("LineName")
    var lineName = ""

    @SerializedName("LineCode")
    var lineId = 0

    @SerializedName("BeginTime")
    var startTime = 0

    @SerializedName("EndTime")
    var endTime = 0

    @SerializedName("Price")
    var price = ""

    /**
     * Reading this before Gson sets it throws, and so does reading it after a response without
     * "Sites".
     */
    @SerializedName("Sites")
    lateinit var stationList: List<StationEntity>

}
