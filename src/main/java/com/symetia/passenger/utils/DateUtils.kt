/*
 * Splits the count by 60 into two zero-padded fields, so 125 gives "02:05".
 */
package com.symetia.passenger.utils

object DateUtils {

    fun second2Time(mins: Int): String = String.format("%02d:%02d", mins / 60, mins % 60)
}
