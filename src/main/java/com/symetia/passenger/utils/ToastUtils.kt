/*
 * Shows messages through one toast held in the companion, reusing it so a new message replaces the
 * current text instead of queuing another toast.
 */
package com.symetia.passenger.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

class ToastUtils {

    companion object {

        /**
         * These fields live in the companion, so every instance shares them.
         */
        private var duration: Int = Toast.LENGTH_SHORT

        private var mToast: Toast? = null

        private var mToastUtils: ToastUtils? = null

        fun getInstance(): ToastUtils {
            return mToastUtils ?: ToastUtils()
        }
    }

    /**
     * Only applies when the toast is first created, because later calls just change the text of
     * the existing toast.
     */
    fun setDuration(time: Int) {
        duration = time
    }

    @JvmOverloads
    fun showToast(context: Context, msg: String, gravity: Int = Gravity.BOTTOM) {
        initToast(context, msg)
        // Gravity is reset on every show.
        mToast?.setGravity(gravity, 0, 0)
        mToast?.show()
    }

    private fun initToast(context: Context, msg: String) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration)
        } else {
            mToast?.setText(msg)
        }
    }
}
