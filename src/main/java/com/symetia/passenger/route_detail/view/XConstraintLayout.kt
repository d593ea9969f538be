/*
 * Wraps a ConstraintLayout so horizontal flings report left or right slides while vertical drags
 * can still reach the parent. Every touch first passes dispatchTouchEvent, which records the down
 * and current points and switches whether the parent may intercept. The view's own touch listener
 * then feeds the events to a GestureDetector, whose onFling calls the registered OnSlideListener;
 * with no listener set, flings are ignored.
 */
package com.symetia.passenger.route_detail.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class XConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GestureDetector.OnGestureListener,
    View.OnTouchListener {


    /**
     * Point of the last ACTION_DOWN; each move compares it with curP to judge the drag direction.
     */
    var downP = PointF()
    var curP = PointF()
    private var onSlideListener: OnSlideListener? = null


    private var mGestureDetector: GestureDetector? = null


    init {
        mGestureDetector = GestureDetector(this)
        setOnTouchListener(this)
    }

    /**
     * Returns true so the view keeps receiving the rest of the gesture and the detector sees the
     * whole stream through to the fling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        mGestureDetector?.onTouchEvent(event)
        return true
    }


    fun setOnSlideListener(onSlideListener: OnSlideListener) {
        this.onSlideListener = onSlideListener
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        curP.x = event.x
        curP.y = event.y
        if (event.action == MotionEvent.ACTION_DOWN) {// 按下
            downP.x = event.x
            downP.y = event.y
            parent.requestDisallowInterceptTouchEvent(true)
        }


        // Vertical dominance hands the gesture back to the parent: down at (100,100) and move to
        // (110,160) gives dy 60 > dx 10, so interception is allowed; equal deltas keep it blocked.
        if (event.action == MotionEvent.ACTION_MOVE) {// 滑动
            if (Math.abs(curP.y - downP.y) > Math.abs(curP.x - downP.x)) {
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.dispatchTouchEvent(event)
    }


    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (onSlideListener == null) {
            return false
        }

        // Only the x distance between the first and last events counts, not velocity: start x 300
        // and end x 150 gives 150 > 120, a left slide.
        if (e1!!.x - e2!!.x > 120f) {
            onSlideListener?.onLeftSlideListener()
            return true
        } else if (e1.x - e2.x < -120f) {
            onSlideListener?.onRightSlideListener()
            return true
        }

        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }
}
