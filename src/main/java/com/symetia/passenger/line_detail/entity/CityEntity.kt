/*
 * Plain holder of a city's number and name, with no key annotations.
 */
package com.symetia.passenger.line_detail.entity

class CityEntity {
    var CityId = 0
    var CityName=""
}
