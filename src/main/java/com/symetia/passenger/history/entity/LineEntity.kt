/*
 * Line code and name mapped by Gson from LineCode and LineName.
 */
package com.symetia.passenger.history.entity

import com.google.gson.annotations.SerializedName

class LineEntity{
    @SerializedName("LineCode")
    var lineCode = -1
    @SerializedName("LineName")
    var lineName = ""
}
