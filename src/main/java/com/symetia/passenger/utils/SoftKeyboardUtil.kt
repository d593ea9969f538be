/*
 * Hides the soft keyboard for the window holding a given view.
 */
package com.symetia.passenger.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftKeyboardUtil {

    fun hideSoftKeyboard(view: View) {
        // The nullable cast skips the call when the service is unavailable, and flag 0 sets no
        // hide conditions.
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
    }

}
