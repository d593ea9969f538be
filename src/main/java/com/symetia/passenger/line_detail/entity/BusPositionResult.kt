/*
 * Wraps only the vehicle list from a "Stations" key, and reading it while unset throws.
 */
package com.symetia.passenger.line_detail.entity

import com.google.gson.annotations.SerializedName

class BusPositionResult {
    @SerializedName("Stations")
    lateinit var busList: List<BusEntity>
}
