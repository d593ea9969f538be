/*
 * Maps one vehicle entry of a JSON "Stations" array onto fields through Gson key annotations.
 * Absent keys leave the zero or empty defaults in place.
 */
package com.symetia.passenger.line_detail.entity

import com.google.gson.annotations.SerializedName

class BusEntity {
    @SerializedName("Lat")
    var latitude = 0.0

    @SerializedName("Lng")
    var longitude = 0.0

    @SerializedName("CarLicense")
    var carLicense = ""

    @SerializedName("TimeSpan")
    var timeMinuteRemaining = 0

    @SerializedName("Sites")
    var stationsRemaining = 0

    @SerializedName("Distance")
    var distanceRemaining = 0.0

    @SerializedName("Type")
    var onOffStationStatus = 0

    @SerializedName("VehicleID")
    var busId = 0

    @SerializedName("StationName")
    var bindStationName = ""

    @SerializedName("StationNo")
    var bindStationId = 0

    /**
     * This is kept as the raw string from the response, and nothing here parses it into a time
     * type.
     */
    @SerializedName("Time")
    var lastOnStationTimeFormated = ""
}
