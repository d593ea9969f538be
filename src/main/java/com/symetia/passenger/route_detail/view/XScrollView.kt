/*
 * Lets a NestedScrollView scroll vertically while leaving horizontal drags to its children: it
 * records the down point and declines to intercept any move that has travelled further in x than
 * in y.
 */
package com.symetia.passenger.route_detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class XScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var mDownPosX = 0f
    private var mDownPosY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        val x = ev.x
        val y = ev.y

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownPosX = x
                mDownPosY = y
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = Math.abs(x - mDownPosX)
                val deltaY = Math.abs(y - mDownPosY)
                // Ties and vertical moves fall through to the normal scroll interception.
                if (deltaX > deltaY) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
