package com.symetia.passenger.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

object StatusBarUtil {

    /**
     * Colors the status bar with colorId. With layoutBehind the content is laid out under the
     * status bar; with darkIcons the bar's icons and text turn dark (API 23 and up), for a light
     * background. Each call sets both flags anew, so a later call with false clears them.
     */
    fun setStatusColor(activity: Activity, layoutBehind: Boolean, darkIcons: Boolean, colorId: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorId)

        var flags = View.SYSTEM_UI_FLAG_VISIBLE
        if (layoutBehind) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }
}
