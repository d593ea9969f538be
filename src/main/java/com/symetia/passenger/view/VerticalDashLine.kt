/*
 * Draws a vertical dashed line across the view's full width, using a color taken from the
 * dashColor XML attribute; onDraw steps down in 18-pixel periods, each a 9-pixel colored dash and
 * then a gap.
 */
package com.symetia.passenger.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.symetia.passenger.R

class VerticalDashLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var color = Color.BLACK
    var paint: Paint = Paint()

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalDashLine, 0, 0)
        // Reads a color resource id rather than a color value, so the attribute must reference a
        // resource; blue is used when it is absent.
        val dashColor = typedArray.getResourceId(R.styleable.VerticalDashLine_dashColor, R.color.blue)
        typedArray.recycle()
        // 颜色
        color = ContextCompat.getColor(context, dashColor)

        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A stroke as wide as the view, drawn centred at width/2, covers the whole width.
        paint.strokeWidth = width.toFloat()
        var i = 0f
        // For height 40, i takes 0, 18 and 36, giving dashes at 0–9, 18–27 and 36–45, with the
        // last clipped at the bottom edge.
        while (i < height) {
            val startX = 0f
            val stopX = width / 2f
            val startY = i
            val stopY = i + 9f

            // 填充区域
            paint.color = color
            canvas?.drawLine(stopX, startY, width/2f, startY + 9f, paint)
            // 空白区域
            paint.color = Color.TRANSPARENT
            canvas?.drawLine(startX, stopY, startX, stopY + 9f, paint)

            i += 18f
        }
    }
}
