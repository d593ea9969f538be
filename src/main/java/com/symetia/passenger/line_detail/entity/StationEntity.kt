/*
 * Maps one station from JSON via Gson. The fields after lineDirection have no key annotation, so
 * they keep their defaults unless code sets them or a key matches the field name.
 */
package com.symetia.passenger.line_detail.entity

import com.google.gson.annotations.SerializedName

class StationEntity {
    @SerializedName("StationNo")
    var stationId = 0

    @SerializedName("StationName")
    var stationName = ""

    @SerializedName("Lat")
    var latitude = 0.0

    @SerializedName("Lng")
    var longitude = 0.0

    @SerializedName("NextDistance")
    var distanceToNext = 0

    @SerializedName("NextTime")
    var timeMinutesToNext = 0

    @SerializedName("BizType")
    var lineDirection = 0

    var isFirstStation = false
    var isLastStation = false

    var isSelected = false

    var isHasNearestInStationBus = false

    var isHasNearestOffStationBus = false
    /**
     * These counters start at zero, and nothing here keeps them in step with the boolean flags
     * above.
     */
    var busCountArrivalStation = 0
    var busCountGetOffStation = 0

    var isGetOnStation = false
    var isGetOffStation = false

    var isNull = false

}
