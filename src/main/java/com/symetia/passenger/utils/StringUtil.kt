/*
 * Blank checks that count whitespace-only strings as empty.
 */
package com.symetia.passenger.utils

object StringUtil {

    /**
     * TextUtils.isEmpty("")  --> true
     * TextUtils.isEmpty(" ")  --> false
     *
     * isEmpty(" ")  --> true
     */
    fun isEmpty(str: String?): Boolean {
        // Trimming drops leading and trailing characters up to the space code, so tabs and
        // newlines count as blank too.
        return str == null || "" == str || str.trim { it <= ' ' }.isEmpty()
    }

    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

}
