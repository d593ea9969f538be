package com.symetia.passenger.adapter

import android.view.View
import android.widget.ListView

object ListViewUtils {

    /**
     * Sets the list's height to the sum of its rows, dividers and padding, so a list inside a
     * scrolling parent shows every row. Call it again after the adapter's data changes.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        // Rows are measured at the list's width once it has one, so wrapped text counts fully.
        val widthSpec = if (listView.width > 0)
            View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        else
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            totalHeight += item.measuredHeight
        }
        val dividers = listView.dividerHeight * Math.max(adapter.count - 1, 0)
        val params = listView.layoutParams
        params.height = totalHeight + dividers + listView.paddingTop + listView.paddingBottom
        listView.layoutParams = params
    }
}
