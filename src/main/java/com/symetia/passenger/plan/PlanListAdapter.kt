/*
 * Fills one list row per Plan with its time, walk distance and a combined distance, price and
 * boarding-station line. It then rebuilds the FlexboxLayout as one text chip per step whose
 * vehicleType is 3, each followed by an arrow image, and removes the trailing arrow.
 */
package com.symetia.passenger.plan

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.utils.UnitUtils

class PlanListAdapter(mContext: Context, mDatas: List<Plan>, mItemLayoutId: Int) : CommonAdapter<Plan>(mContext, mDatas, mItemLayoutId){

    override fun convert(helper: ViewHolder, item: Plan, position: Int) {
        val totalDistance = UnitUtils.meter2km(item.distanceInMeter)
        val totalPrice = "\uFFE5${item.price}"
        val onStation = item.getOnStation
        val convertView = helper.convertView
        convertView.findViewById<TextView>(R.id.text_time_total).text = UnitUtils.second2HourMinute(item.timeInSecond)
        convertView.findViewById<TextView>(R.id.text_walk_distance).text = UnitUtils.meter2km(item.walkDistenceInMeter)
        convertView.findViewById<TextView>(R.id.text_distance_total).text = "$totalDistance · $totalPrice · $onStation"
        // Blanked because price and station are already folded into the combined line above.
        convertView.findViewById<TextView>(R.id.text_price).text = ""
        convertView.findViewById<TextView>(R.id.text_get_on_station).text = ""
        convertView.findViewById<TextView>(R.id.text_line_name).text = item.firstLineName
        convertView.findViewById<TextView>(R.id.text_nearest_bus_status).text = item.nearestBusStatus
        // Cleared first so chips from any earlier bind of this view are not kept alongside the new
        // ones.
        convertView.findViewById<FlexboxLayout>(R.id.layout_flexbox).removeAllViews()
        item.steps.forEachIndexed { index, planStep ->
            if (planStep.vehicleType == 3){
                // The chip shows the step's stepLineStr, and each chip is paired with an arrow so
                // consecutive chips read as a sequence.
                val stepText = LayoutInflater.from(mContext).inflate(R.layout.textview_flexbox, null) as TextView
                stepText.text = item.steps[index].stepLineStr
                val imageView = LayoutInflater.from(mContext).inflate(R.layout.imageview_flexbox, null) as ImageView
                convertView.findViewById<FlexboxLayout>(R.id.layout_flexbox).addView(stepText)
                convertView.findViewById<FlexboxLayout>(R.id.layout_flexbox).addView(imageView)
            }
        }
        // Index of the last child: with two chips the children are chip, arrow, chip, arrow, so
        // count is 3; with no chips it is -1 and nothing is removed.
        val count = convertView.findViewById<FlexboxLayout>(R.id.layout_flexbox).childCount-1
        if (count < 1){
            return
        }
        //去除最后一个箭头
        convertView.findViewById<FlexboxLayout>(R.id.layout_flexbox).removeViewAt(count)
    }
}
