/*
 * Sorts buses in ascending order by stationsRemaining, then timeMinuteRemaining, then
 * distanceRemaining, and returns 0 only when all three are equal.
 */
package com.symetia.passenger.utils

import com.symetia.passenger.line_detail.entity.BusEntity

import java.util.Comparator

/**
 * 按剩余站数、剩余时间、剩余距离依次升序排列车辆
 */
class BusComparator : Comparator<BusEntity> {
    override fun compare(t1: BusEntity, t2: BusEntity): Int {

        if (t1.stationsRemaining <= t2.stationsRemaining) {
            if (t1.stationsRemaining < t2.stationsRemaining) {
                return -1
            } else {
                if (t1.timeMinuteRemaining <= t2.timeMinuteRemaining) {
                    if (t1.timeMinuteRemaining < t2.timeMinuteRemaining) {
                        return -1
                    } else {
                        // Reached only when stations and minutes are both equal. For example, A(2
                        // stations, 5 min, 800) against B(2, 5, 600) returns 1, so B sorts first.
                        if (t1.distanceRemaining > t2.distanceRemaining) {
                            return 1
                        } else if (t1.distanceRemaining < t2.distanceRemaining) {
                            return -1
                        } else {
                            return 0
                        }
                    }
                } else {
                    return 1
                }
            }
        } else {
            return 1
        }
    }
}
