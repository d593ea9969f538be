/*
 * Fills one list row per BusArrivalResult with the line name, station names and an arrival status.
 * With no buses the row shows "--" and a stopped or waiting message picked by the clock. Otherwise
 * the first bus after sorting supplies minutes, stations and distance. Status, time and unit views
 * share one color set by setArrivalViewStatus. Rows are reused, so each bind resets visibility and
 * color instead of relying on earlier state.
 */
package com.symetia.passenger.history.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.utils.BusComparator
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.UnitUtils

import java.util.ArrayList
import java.util.Calendar

class LineHistoryAdapter(context: Context, busArrivalResultList: ArrayList<BusArrivalResult>) : CommonAdapter<BusArrivalResult>(context,
        busArrivalResultList, R.layout.item_line_history) {

    override fun convert(helper: ViewHolder, item: BusArrivalResult, position: Int) {
        LogManager.e("LineHistoryAdapter", item.toString())
        val convertView = helper.convertView
        convertView.findViewById<TextView>(R.id.tv_item_line_num).text = item.lineName
        // Names longer than 12 characters use 18sp and the rest use 22sp, so a 4-character name
        // gets 22sp.
        convertView.findViewById<TextView>(R.id.tv_item_line_num).setTextSize(TypedValue.COMPLEX_UNIT_SP,if (item.lineName.length > 12) 18f else 22f )
        convertView.findViewById<TextView>(R.id.tv_item_line_goto).text = item.lastStationName
        convertView.findViewById<TextView>(R.id.tv_item_line_wait_station).text = item.waitStationName

        // A recycled row may still have these hidden from an earlier bind, so both are shown again
        // before a branch hides them.
        convertView.findViewById<TextView>(R.id.tv_item_line_time).visibility = TextView.VISIBLE
        convertView.findViewById<TextView>(R.id.tv_item_line_unit).visibility = TextView.VISIBLE

        if (item.busList.isNullOrEmpty()) {
            convertView.findViewById<TextView>(R.id.tv_item_line_unit).visibility = TextView.GONE
            convertView.findViewById<TextView>(R.id.tv_item_line_time).text = "--"

            val c: Calendar = Calendar.getInstance()
            val nowHour = c.get(Calendar.HOUR_OF_DAY)
            val nowMin = c.get(Calendar.MINUTE)
            convertView.findViewById<TextView>(R.id.tv_item_line_status).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            // The current time as minutes since midnight minus endOutGoingTime: at 22:30 that is
            // 1350, so with endOutGoingTime 1320 the result 30 is positive and the line counts as
            // stopped, while equal values count as waiting.
            if ((nowHour * 60 + nowMin - item.endOutGoingTime) > 0) {
                //已过末班发车时间 停止发车
                setArrivalViewStatus(convertView, R.color.orange)
                convertView.findViewById<TextView>(R.id.tv_item_line_status).text = mContext.getString(R.string.main_history_stop_outgoing)
            } else {
                //等待发车
                setArrivalViewStatus(convertView)
                convertView.findViewById<TextView>(R.id.tv_item_line_status).text = mContext.getString(R.string.main_history_wait_outgoing)
            }
            return
        }
        // Only the first bus after sorting with BusComparator is shown.
        val entityList = item.busList?.sortedWith(BusComparator())
        val entity = entityList?.get(0)
        // A missing station count becomes 0, which falls into the near-arrival branch below.
        val stationsRemaining = entity?.stationsRemaining?:0
        val distanceRemaining = entity?.distanceRemaining
        convertView.findViewById<TextView>(R.id.tv_item_line_time).text = entity?.timeMinuteRemaining.toString()
        // With two or more stations left, the text is blue and shows the station count and the
        // distance converted by UnitUtils.meter2km; 3 stations gives "3 ", the station label, a
        // line break, "/" and the distance.
        if (stationsRemaining > 1) {
            //正常显示
            val distanceStr = distanceRemaining?.toInt()?.let { UnitUtils.meter2km(it) }
            setArrivalViewStatus(convertView)
            convertView.findViewById<TextView>(R.id.tv_item_line_status).text = String.format("%s %s\n/%s", stationsRemaining, mContext.getString(R.string.main_history_station), distanceStr)
            convertView.findViewById<TextView>(R.id.tv_item_line_status).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        } else {
            // One or fewer stations left turns orange. A distance of exactly 0.0 shows the arrived
            // message in large text with time and unit hidden; any other value, null included,
            // shows the coming-soon text.
            setArrivalViewStatus(convertView, R.color.orange)
            if (distanceRemaining == 0.0) {
                convertView.findViewById<TextView>(R.id.tv_item_line_status).text = mContext.getString(R.string.main_history_wait_arrived)
                convertView.findViewById<TextView>(R.id.tv_item_line_status).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);

                convertView.findViewById<TextView>(R.id.tv_item_line_time).visibility = TextView.GONE
                convertView.findViewById<TextView>(R.id.tv_item_line_unit).visibility = TextView.GONE
            } else {
                //即将进站
                val distanceStr = distanceRemaining?.toInt()?.let { UnitUtils.meter2km(it) }
                convertView.findViewById<TextView>(R.id.tv_item_line_status).text = String.format("%s\n/%s", mContext.getString(R.string.main_history_coming_soon), distanceStr)
                convertView.findViewById<TextView>(R.id.tv_item_line_status).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
        }
    }

    /**
     * Gives the status, time and unit views one color so they always match; callers pass orange or
     * rely on the blue default.
     */
    private fun setArrivalViewStatus(convertView: View, colorId: Int = R.color.text_blue){
        convertView.findViewById<TextView>(R.id.tv_item_line_status).setTextColor(ContextCompat.getColor(convertView.context,colorId))
        convertView.findViewById<TextView>(R.id.tv_item_line_time).setTextColor(ContextCompat.getColor(convertView.context,colorId))
        convertView.findViewById<TextView>(R.id.tv_item_line_unit).setTextColor(ContextCompat.getColor(convertView.context,colorId))

    }

}
