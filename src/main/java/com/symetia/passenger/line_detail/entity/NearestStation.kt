/*
 * Plain holder for one station on a line, with its coordinates held as Long rather than Double.
 */
package com.symetia.passenger.line_detail.entity

class NearestStation {
    var lineId = 0
    var lineName=""
    var longitude: Long = 0
    var latitude: Long = 0
    var lineDirection = 0
    var stationIndex = 0  //station No
}
