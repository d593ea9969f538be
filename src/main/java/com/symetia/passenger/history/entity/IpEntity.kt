/*
 * Holds a server IP and port, defaulting to empty and zero.
 */
package com.symetia.passenger.history.entity

class IpEntity {
    var Ip = ""
    var Port = 0
}
