/*
 * Binds each StationEntity to a row of the line-detail route list. convert draws the station dot
 * and the connecting line, picks the bus icons, and then runs four helpers in a fixed order: bus
 * counts, get-on/get-off alarm markers, long-name wrapping and selection styling. The later
 * helpers overwrite visibility and text set earlier in convert, so their order decides what the
 * row finally shows. Alarm markers read the shared Constant fields, and everything else comes from
 * the item itself.
 */
package com.symetia.passenger.line_detail

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.utils.Constant

class LineDetailAdapter(mContext: Context, mDatas: MutableList<StationEntity>, mItemLayoutId: Int) : CommonAdapter<StationEntity>(mContext, mDatas, mItemLayoutId){

    override fun convert(helper: ViewHolder, item: StationEntity, position: Int) {
        val converView = helper.getConvertView()
        val textStationName = converView!!.findViewById<TextView>(R.id.text_station_name)
        textStationName.setText(item.stationName)
        val textStationType = converView.findViewById<TextView>(R.id.text_station_type)

        if(item.isFirstStation){
            textStationType.setText(converView.context.getString(R.string.line_detail_first_station))
            textStationType.visibility = View.VISIBLE
            // For the first station, the dot is green and the line image is pinned from the dot's
            // bottom to the parent's bottom, so the route line starts at the dot and runs downward
            // only.
            converView.findViewById<ImageView>(R.id.image_dot).setImageResource(R.drawable.icon_circle_green)
            // A fresh ConstraintSet is cloned from the layout each time. The connects therefore
            // replace only the line's top and bottom anchors and keep the layout's other
            // constraints.
            val constraintSet = ConstraintSet()
            val constraintLayout = converView.findViewById<ConstraintLayout>(R.id.layout_parent);
            constraintSet.clone(constraintLayout);//复制当前的约束，保存在内存中
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.TOP, converView.findViewById<ImageView>(R.id.image_dot).id, ConstraintSet.BOTTOM);
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.applyTo(constraintLayout);//将复制的约束应用到布局
            // The get-off bus icon and count are shown here, but initBusCount runs later and hides
            // them again when busCountGetOffStation is 0 or less.
            converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.VISIBLE
            converView.findViewById<ImageView>(R.id.image_bus2).visibility = View.VISIBLE
        }

        // This block runs after the first-station block, so a station flagged both first and last
        // ends with the orange dot, the last label and the last-station line anchors.
        if(item.isLastStation) {
            textStationType.setText(converView.context.getString(R.string.line_detail_last_station))
            textStationType.visibility = View.VISIBLE
            converView.findViewById<ImageView>(R.id.image_dot).setImageResource(R.drawable.icon_circle_orange)
            val constraintSet = ConstraintSet()
            val constraintLayout = converView.findViewById<ConstraintLayout>(R.id.layout_parent);
            constraintSet.clone(constraintLayout);//复制当前的约束，保存在内存中
            // The line runs from the parent's top to the dot's top, so it ends at the last dot
            // with nothing below it.
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.BOTTOM, converView.findViewById<ImageView>(R.id.image_dot).id, ConstraintSet.TOP);
            constraintSet.applyTo(constraintLayout);//将复制的约束应用到布局
            // This hide holds only when busCountGetOffStation is 0 or less; otherwise initBusCount
            // makes image_bus2 visible again.
            converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.GONE
            converView.findViewById<ImageView>(R.id.image_bus2).visibility = View.GONE
        }

        if(!item.isFirstStation && !item.isLastStation) {
            textStationType.visibility = View.GONE
            // Middle stations use the down arrow as their marker and stretch the line over the
            // full row height, from the parent's top to the parent's bottom.
            converView.findViewById<ImageView>(R.id.image_dot).setImageResource(R.drawable.icon_arrow_down)
            val constraintSet = ConstraintSet()
            val constraintLayout = converView.findViewById<ConstraintLayout>(R.id.layout_parent);
            constraintSet.clone(constraintLayout);//复制当前的约束，保存在内存中
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(converView.findViewById<ImageView>(R.id.image_line).id,
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.applyTo(constraintLayout);//将复制的约束应用到布局
            converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.VISIBLE
            converView.findViewById<ImageView>(R.id.image_bus2).visibility = View.VISIBLE
        }

        // These two flags only choose between the icon_bus_b and icon_bus_s drawables. Whether
        // each icon is visible is decided afterwards by initBusCount.
        if(item.isHasNearestInStationBus) {
            converView.findViewById<ImageView>(R.id.image_bus1).setImageResource(R.drawable.icon_bus_b)
        } else {
            converView.findViewById<ImageView>(R.id.image_bus1).setImageResource(R.drawable.icon_bus_s)
        }
        if(item.isHasNearestOffStationBus) {
            converView.findViewById<ImageView>(R.id.image_bus2).setImageResource(R.drawable.icon_bus_b)
        } else {
            converView.findViewById<ImageView>(R.id.image_bus2).setImageResource(R.drawable.icon_bus_s)
        }

        // Order matters here: initBusCount overrides the bus visibility set above, and
        // initNameLength rewrites the name text set at the top of convert.
        initBusCount(item, converView)
        initStationOnOff(item, converView)
        initNameLength(item, converView)
        initSelected(item, converView)
    }

    /**
     * Names over 12 characters get a newline after the 9th character and a 70dp row; all other
     * names get a 60dp row.
     */
    private fun initNameLength(item: StationEntity, converView: View) {
        //如果字符数多于12个，在第9个字符后换行
        if (item.stationName.length > 12) {
            val stationNameWithNewLine = item.stationName.replaceRange(8, 9, item.stationName[8].toString() + "\n").toString()
            converView.findViewById<TextView>(R.id.text_station_name).text = stationNameWithNewLine
            converView.findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams.height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, converView.context.resources.displayMetrics).toInt()
        } else {
            converView.findViewById<TextView>(R.id.text_station_name).text = item.stationName
            converView.findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams.height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, converView.context.resources.displayMetrics).toInt()
        }
    }

    private fun initSelected(item: StationEntity, converView: View) {
        // Selected rows use blue text at 16sp. The else branch restores black at 14sp, so both
        // properties are set on every call.
        if (item.isSelected) {
            converView.findViewById<TextView>(R.id.text_station_name).setTextColor(ContextCompat.getColor(converView.context, R.color.text_blue))
            converView.findViewById<TextView>(R.id.text_station_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        } else {
            converView.findViewById<TextView>(R.id.text_station_name).setTextColor(ContextCompat.getColor(converView.context, R.color.default_text_black))
            converView.findViewById<TextView>(R.id.text_station_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        }
    }

    private fun initStationOnOff(item: StationEntity, converView: View) {
        // Each marker needs its availability flag and a matching id. The get-on and get-off checks
        // are independent, so both markers can appear on one row when the two alarm ids are equal.
        val isOnStationShow = Constant.isGetOnAlarmStationAvailable && item.stationId == Constant.getOnAlarmStationId
        val isOffStationShow = Constant.isGetOffAlarmStationAvailable && item.stationId == Constant.getOffAlarmStationId

        converView.findViewById<ImageView>(R.id.image_station_on).visibility = if(isOnStationShow) View.VISIBLE else View.GONE

        converView.findViewById<ImageView>(R.id.image_station_off).visibility = if(isOffStationShow) View.VISIBLE else View.GONE
    }

    private fun initBusCount(item: StationEntity, converView: View) {
        // A count of zero or less hides both the icon and the number. A count of exactly 1 shows
        // only the icon, and a count above 1 also shows the number, so 3 shows the icon and "3".
        if(item.busCountArrivalStation <= 0) {
            converView.findViewById<TextView>(R.id.text_bus_count1).visibility = View.GONE
            converView.findViewById<ImageView>(R.id.image_bus1).visibility = View.GONE
        } else {
            if(item.busCountArrivalStation > 1) {
                converView.findViewById<TextView>(R.id.text_bus_count1).visibility = View.VISIBLE
            } else {
                converView.findViewById<TextView>(R.id.text_bus_count1).visibility = View.GONE
            }
            converView.findViewById<TextView>(R.id.text_bus_count1).setText(item.busCountArrivalStation.toString())
            converView.findViewById<ImageView>(R.id.image_bus1).visibility = View.VISIBLE
        }

        // The get-off side follows the same rule. Because it runs after convert's first, middle
        // and last blocks, it decides image_bus2 and text_bus_count2 visibility for every row.
        if(item.busCountGetOffStation <= 0) {
            converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.GONE
            converView.findViewById<ImageView>(R.id.image_bus2).visibility = View.GONE
        } else {
            if(item.busCountGetOffStation > 1) {
                converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.VISIBLE
            } else {
                converView.findViewById<TextView>(R.id.text_bus_count2).visibility = View.GONE
            }
            converView.findViewById<TextView>(R.id.text_bus_count2).setText(item.busCountGetOffStation.toString())
            converView.findViewById<ImageView>(R.id.image_bus2).visibility = View.VISIBLE
        }
    }
}
