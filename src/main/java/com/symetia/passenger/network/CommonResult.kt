package com.symetia.passenger.network

/**
 * Response envelope shared by every WebService call. Result stays null unless the body fills it.
 */
class CommonResult<T> {
    var Code = 0
    var Result: T? = null
}
