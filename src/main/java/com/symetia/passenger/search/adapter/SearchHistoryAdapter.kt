/*
 * Binds saved search history entries, which mix lines (searchType 0) and addresses (searchType 1),
 * into item_search_history rows. A line with lineCode -1 or an address with an empty name becomes
 * a footer row: the clear button is shown centred and the icon, name and line views are hidden.
 * Other rows show the name and pick the line or address icon by type. They show the detail text,
 * or the name, only for entries that are not lines.
 */
package com.symetia.passenger.search.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.socks.library.KLog
import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.StringUtil

/**
 * 搜索历史适配器
 */
class SearchHistoryAdapter(context: Context, searchHistoryList: ArrayList<SearchHistory>) :
    CommonAdapter<SearchHistory>(context, searchHistoryList, R.layout.item_search_history) {

    override fun convert(helper: ViewHolder, item: SearchHistory, position: Int) {
        LogManager.e("SearchHistoryAdapter", item.toString())
        val child = helper.convertView
        //显示清空历史的界面定义
        val visible = when {
            (item.searchType == 0
                    && item.lineCode == -1)
                    || (item.searchType == 1 && StringUtil.isEmpty(
                item.name
            )) -> {
                child.findViewById<TextView>(R.id.btn_search_his_clear).run {
                    setLastViewPosition(child)
                    visibility = View.VISIBLE
                }
                View.GONE
            }
            else -> {
                // Resetting to GONE here keeps a reused row from showing a footer button left over
                // from an earlier bind.
                child.findViewById<TextView>(R.id.btn_search_his_clear).visibility = View.GONE
                View.VISIBLE
            }
        }
        //line icon
        child.findViewById<ImageView>(R.id.iv_item_left).visibility = visible
        // line name
        child.findViewById<TextView>(R.id.tv_item_name).visibility = visible
        // line detail
        child.findViewById<TextView>(R.id.tv_item_line).visibility = visible

        // Any searchType other than 0 is treated as an address here, so type 1 shows
        // tv_item_address with the detail or the name.
        val isSearchTypeLine: Boolean = item.searchType == 0
        child.findViewById<TextView>(R.id.tv_item_address).let {
            it.text = if (StringUtil.isNotEmpty(item.detail)) item.detail else item.name
            it.visibility =
                if (!isSearchTypeLine) View.VISIBLE else View.GONE
        }
        child.findViewById<ImageView>(R.id.iv_item_left)
            .setImageResource(if (isSearchTypeLine) R.drawable.icon_search_his_line else R.drawable.icon_search_his_address)
        child.findViewById<TextView>(R.id.tv_item_name).text = item.name
        KLog.e("ai", "item height ${helper.convertView.measuredHeight}")
    }

    /**
     * Bias 0.5 centres the clear button between its constraints; unlike the other search adapters,
     * this one keeps the layout's own button text.
     */
    private fun setLastViewPosition(child: View) {
        val constraint = ConstraintSet()
        constraint.clone(child.findViewById<ConstraintLayout>(R.id.item_search_constraint))
        constraint.setHorizontalBias(R.id.btn_search_his_clear, 0.5f)
        constraint.applyTo(child.findViewById(R.id.item_search_constraint))
    }

}
