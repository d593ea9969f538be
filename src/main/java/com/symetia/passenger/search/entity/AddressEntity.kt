/*
 * Holds one address search result, which Gson fills from the JSON keys Lat, Lng, Address and
 * Detail.
 */
package com.symetia.passenger.search.entity

import com.google.gson.annotations.SerializedName

class AddressEntity{
    @SerializedName("Lat")
    var lat:Double = 0.0
    @SerializedName("Lng")
    var lng = 0.0
    @SerializedName("Address")
    var address = ""
    @SerializedName("Detail")
    var detailAddress = ""
}
