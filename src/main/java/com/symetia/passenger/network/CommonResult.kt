/*
 * Gson-mapped envelope pairing a numeric Code with a typed Result payload.
 */
package com.symetia.passenger.network

import com.google.gson.annotations.SerializedName

class CommonResult<T> {
    @SerializedName("Code") var code = 0
    @SerializedName("Result") var result: T? = null
}
