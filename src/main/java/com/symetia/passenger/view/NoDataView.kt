/*
 * A compound empty-state view that inflates view_nodata_view into itself. It fills the text and
 * the image from the noneTextId and noneImage XML attributes. setNoTextView can replace the text
 * afterwards.
 */
package com.symetia.passenger.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.symetia.passenger.R

/**
 * 描述：没有搜索框（无数据）
 */
class NoDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private var mNoDataView: View? = null;

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        // Attributes left out of the XML give a null text and a null drawable, which leave the
        // label empty and the image blank.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NoDataView, 0, 0)
        val mTitleTextView = ta.getString(R.styleable.NoDataView_noneTextId)
        val mItemImage = ta.getDrawable(R.styleable.NoDataView_noneImage)
        // Passing this as the root attaches the layout to this ConstraintLayout and returns it, so
        // mNoDataView refers to this view itself.
        mNoDataView = LayoutInflater.from(context).inflate(R.layout.view_nodata_view, this)
        mNoDataView?.apply {
            findViewById<TextView>(R.id.tv_nodata_view)?.apply {
                text = mTitleTextView
            }
            findViewById<ImageView>(R.id.iv_nodata_view)?.apply {
                setImageDrawable(mItemImage)
            }
        }
        // The TypedArray is recycled only after every attribute has been read, because it goes
        // back to a shared pool.
        ta.recycle()
    }

    /**
     * Finds the label inside the inflated layout on each call. The call does nothing if the layout
     * has no such view.
     */
    fun setNoTextView(textStr: String) {
        mNoDataView?.apply {
            findViewById<TextView>(R.id.tv_nodata_view)?.apply {
                text = textStr
            }
        }
    }
}
