/*
 * Turns seconds, minutes and meters into display text made of a number followed by a unit string
 * from the app resources.
 */
package com.symetia.passenger.utils

import com.symetia.passenger.R
import com.symetia.passenger.app.PassengerApp

import java.text.DecimalFormat

object UnitUtils {


    /**
     * 秒转分钟
     */
    fun second2Min(second: Int): Int {
        // Truncates, so 119 gives 1.
        return second / 60
    }

    /**
     * 米转公里
     */
    fun meter2km(m: Int): String {
        val strBuilder = StringBuilder()
        // From 1000 m up it shows kilometers with at most one decimal, so 1500 gives 1.5 and 2000
        // gives 2; below that the raw meters are shown with the walk unit.
        if (m >= 1000) {
            val decimalFormat = DecimalFormat("##.#")
            val format = decimalFormat.format(m / 1000f)
            strBuilder.append(format)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_distance_unit))
        } else {
            strBuilder.append(m)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_walk_disunit))
        }
        return strBuilder.toString()
    }

    /**
     * 秒转为时分，分钟向上取整
     */
    fun second2HourMinute(second: Int): String {
        val hour = (second + 59) / 3600
        // Seconds round up to whole minutes, which carry into the hour: 3725 s gives 1 hour and 3
        // minutes, 120 s gives 2 minutes and 3599 s gives 1 hour.
        val minute = (second + 59) / 60 % 60
        val second = second % 60

        val strBuilder = StringBuilder()
        // An exact hour shows no minute part, so 3600 gives only 1 hour.
        if (hour > 0) {
            strBuilder.append(hour)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_time_hour))
        }
        if (minute > 0) {
            strBuilder.append(minute)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_time_unit))
        }
        // When the rounded total is zero, as for 0 seconds, one minute is shown as the least
        // value.
        if (hour == 0 && minute == 0) {
            strBuilder.append(1)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_time_unit))
        }
        return strBuilder.toString()
    }

    /**
     * 分钟转为时分
     */
    fun minute2HourMinute(minute: Int): String {
        val hour = minute / 60
        val minute = minute % 60
        val strBuilder = StringBuilder()
        if (hour > 0) {
            strBuilder.append(hour)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_time_hour))
        }
        // The check passes for zero, so 120 gives 2 hours followed by 0 minutes, unlike
        // second2HourMinute, which drops a zero minute part.
        if (minute >= 0) {
            strBuilder.append(minute)
            strBuilder.append(PassengerApp.getInstance().resources.getString(R.string.plan_detail_time_unit))
        }
        return strBuilder.toString()
    }


}
