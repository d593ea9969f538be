/*
 * A compound search box that inflates view_search_view and configures its EditText and delete icon
 * from XML attributes. The hint comes from the hintTextId attribute, and the hint colour is fixed
 * to gray. One boolean switches focus, the cursor and clicking together. The background and the
 * icon's starting visibility also come from attributes. Callers read the typed text and change the
 * icon's visibility later.
 */
package com.symetia.passenger.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.symetia.passenger.R

/**
 * 描述：搜索框
 */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private var mSearchView: View? = null

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0)
        mSearchView = LayoutInflater.from(context).inflate(R.layout.view_search_view, this)
        // The attribute is read as a string resource id, defaulting to main_et_hint.
        val hintText = ta.getResourceId(R.styleable.SearchView_hintTextId, R.string.main_et_hint)
        // The value is applied directly as a View visibility constant (VISIBLE 0, INVISIBLE 4,
        // GONE 8). An absent attribute hides the delete icon.
        val ivDeleteVisibility = ta.getInt(R.styleable.SearchView_visibility, View.GONE)
        // A false value turns off focus, the cursor, touch focus and clicking together. Leaving
        // the attribute out keeps all four on.
        val isFocusable = ta.getBoolean(R.styleable.SearchView_isFocusable, true)
        val backgroud = ta.getDrawable(R.styleable.SearchView_backgroud)
        mSearchView?.apply {
            findViewById<EditText>(R.id.et_search_view).hint = context.resources.getString(hintText)
            findViewById<EditText>(R.id.et_search_view).setHintTextColor(ContextCompat.getColor(context, R.color.gray))
            findViewById<EditText>(R.id.et_search_view).isFocusable = isFocusable
            findViewById<EditText>(R.id.et_search_view).isCursorVisible = isFocusable
            findViewById<EditText>(R.id.et_search_view).isFocusableInTouchMode = isFocusable
            findViewById<EditText>(R.id.et_search_view).isClickable = isFocusable
            findViewById<EditText>(R.id.et_search_view).background = backgroud
            findViewById<ImageView>(R.id.iv_search_delete).visibility = ivDeleteVisibility
        }
        // The attributes are recycled only after they have all been applied to the child views.
        ta.recycle()
    }

    /**
     * 获取搜索框EditText字符串
     */
    fun getSearchEditStr(): String {
        // Returns the field's current text as a String.
        return mSearchView?.findViewById<EditText>(R.id.et_search_view)?.text.toString()
    }

    /**
     * 删除图标状态
     */
    fun setCancleStatus(visibility: Int) {
        // Expects one of the View visibility constants, for example VISIBLE when text is present
        // or GONE when it is cleared.
        mSearchView?.findViewById<ImageView>(R.id.iv_search_delete)?.visibility = visibility
    }
}
