/*
 * Binds each StationEntity to a row in a list for choosing a get-off station. convert writes the
 * name and the first/last label. initNameLength then wraps long names and sets the row height, and
 * initSelected colours the row last. The highlight reads the shared Constant get-off alarm fields.
 * The gray cut-off uses currentSelectedStationId, which is passed in at construction and can be
 * changed through its public setter.
 */
package com.symetia.passenger.line_detail

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.utils.Constant

/**
 * A currentSelectedStationId of -1 turns off the gray marking in initSelected. Any other value is
 * compared against list positions, not against station ids.
 */
class GetOffStationAdapter(mContext: Context, mDatas: List<StationEntity>, mItemLayoutId: Int, var currentSelectedStationId: Int) : CommonAdapter<StationEntity>(mContext, mDatas, mItemLayoutId){

    private var selectedStationIndex = -1
    override fun convert(helper: ViewHolder, item: StationEntity, position: Int) {
        val converView = helper.getConvertView()
        val textStationName = converView!!.findViewById<TextView>(R.id.text_station_name)
        textStationName.text = item.stationName
        val textStationType = converView.findViewById<TextView>(R.id.text_station_type)

        if(item.isFirstStation){
            textStationType.text = converView.context.getString(R.string.line_detail_first_station)
            textStationType.visibility = View.VISIBLE
        }

        // This block runs after the first-station block, so a station flagged both first and last
        // ends up with the last-station label.
        if(item.isLastStation) {
            textStationType.text = converView.context.getString(R.string.line_detail_last_station)
            textStationType.visibility = View.VISIBLE
        }

        // Only this branch hides the label; the two blocks above only show it.
        if(!item.isFirstStation && !item.isLastStation) {
            textStationType.visibility = View.GONE
        }

        initNameLength(item, converView)

        // 选中项目处理
        initSelected(item, converView, position)
    }

    private fun initNameLength(item: StationEntity, converView: View) {
        //如果字符数多于12个，在第9个字符后换行
        if (item.stationName.length > 12) {
            // Index 8 is the 9th character, and replacing it with itself plus a newline splits a
            // 13-character name into 9 characters, a line break and 4 characters. Names of exactly
            // 12 characters stay on one line. The 70dp row gives room for the second line.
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

    private fun initSelected(item: StationEntity, converView: View, position:Int) {
        // The highlighted row follows the get-off alarm station when that alarm is on this city,
        // line and direction, not currentSelectedStationId.
        if (Constant.isGetOffAlarmStationAvailable && item.stationId == Constant.getOffAlarmStationId) {
            converView.findViewById<TextView>(R.id.text_station_name).setTextColor(ContextCompat.getColor(converView.context, R.color.text_blue))
            converView.findViewById<TextView>(R.id.text_station_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            converView.findViewById<ImageView>(R.id.image_select).visibility = View.VISIBLE
        } else {
            // Rows whose position is less than currentSelectedStationId - 1 turn gray. With a
            // value of 5, positions 0 to 3 are gray and position 4 onward stays black. Both
            // branches also set the size and hide image_select, so the result does not depend on
            // what the view showed before.
            if(currentSelectedStationId != -1 && position < currentSelectedStationId - 1) {
                converView.findViewById<TextView>(R.id.text_station_name).setTextColor(ContextCompat.getColor(converView.context, R.color.gray))
            }else{
                converView.findViewById<TextView>(R.id.text_station_name).setTextColor(ContextCompat.getColor(converView.context, R.color.default_text_black))
            }
            converView.findViewById<TextView>(R.id.text_station_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            converView.findViewById<ImageView>(R.id.image_select).visibility = View.GONE
        }
    }
}
