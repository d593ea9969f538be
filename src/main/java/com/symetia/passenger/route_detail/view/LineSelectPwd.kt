/*
 * Shows a full-screen popup that lists the bus lines in busArrivalResults and reports the line the
 * user taps. Construction inflates the layout, sets up the window and binds LineOrderAdapter to
 * the list. The caller then registers an OnLineSelectListener and calls showLineSelectPwd, which
 * opens or closes the popup at the bottom of the activity's window. Tapping a row closes the popup
 * and, if a listener is set, passes it the row position and the matching BusArrivalResult. The
 * context must be an Activity, because both init and showLineSelectPwd cast it to one.
 */
package com.symetia.passenger.route_detail.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.utils.DateUtils
import com.symetia.passenger.utils.UnitUtils

/**
 * 换乘路线中选择其他常用路线的弹出窗
 */

class LineSelectPwd
/**
 * 构造函数
 * @param context 上下文
 */
(
        /**
         * 上下文
         */
        var context: Context,
        /**
         * 车辆到站的所有信息
         */
        var busArrivalResults: ArrayList<BusArrivalResult>) : PopupWindow() {
    /**
     * 线路选择监听
     */
    private var mOnLineSelectListener: OnLineSelectListener? = null

    // Runs after the constructor properties are assigned, so init can read context and
    // busArrivalResults. mOnLineSelectListener is still null here, because a listener can only be
    // set after construction.
    init {
        init()
    }

    /**
     * 初始化
     */
    @SuppressLint("InflateParams")
    private fun init() {
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_line_select_view, null)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = view
        isOutsideTouchable = true
        isTouchable = true
        val dm = DisplayMetrics()

        (context as Activity).windowManager.defaultDisplay.getRealMetrics(dm)

        // The window fills the screen and gets a fully transparent background (colour 0), so only
        // the inflated layout is visible.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))

        update()
        initViews(view)
    }

    /**
     * 初始化控件
     *
     * @param v view
     */
    private fun initViews(v: View) {
        setLineOrderAdapter(v)
    }

    private fun setLineOrderAdapter(v: View) {
        var mLineOrderAdapter = LineOrderAdapter(this.context, this.busArrivalResults)
        v.findViewById<ListView>(R.id.lv_line_select).adapter = mLineOrderAdapter

        // The listener field is read when a row is tapped, not when this handler is attached, so a
        // listener set after construction is still called.
        v.findViewById<ListView>(R.id.lv_line_select).setOnItemClickListener { parent, view, position, id ->
            dismiss()
            // With no listener set, a tap only closes the popup.
            if (mOnLineSelectListener != null) {
                // The ListView position is used directly as the index into busArrivalResults, the
                // same list that was handed to the adapter above.
                val result = this@LineSelectPwd.busArrivalResults[position]
                mOnLineSelectListener!!.onLineSelect(position, result)
            }
        }

        v.findViewById<TextView>(R.id.tv_line_select_top).setOnClickListener { dismiss() }
    }

    /**
     * 线路选择Adapter
     * @param context Context
     * @param datas List<BusArrivalResult>
     */
    private inner class LineOrderAdapter(context: Context, datas: List<BusArrivalResult>) : CommonAdapter<BusArrivalResult>(context, datas, R.layout.item_select_order) {
        /**
         * 功能：重写convert方法
         *
         * @param helper  item辅助类
         * @param item    对象item
         * @param position 位置
         */
        override fun convert(helper: ViewHolder, item: BusArrivalResult, position: Int) {

            val mConvertView = helper.convertView

            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_line).text = item.lineName

            // Fills the direction string resource with the last station's name. The next line puts
            // the station label after stationCount, so 12 becomes "12" followed by that label.
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_goto).text = String.format(mContext.getString(R.string.line_detail_direction), item.lastStationName)
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_stations).text = String.format("%s%s", item.stationCount, mContext.getString(R.string.line_detail_station))
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_starttime).text = DateUtils.second2Time(item.beginOutGoingTime)   //起始发车时间转换
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_endtime).text = DateUtils.second2Time(item.endOutGoingTime)   //结束发车时间转换
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_desc).text = item.lineName
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_curstation).text = item.waitStationName
            // This placeholder remains on screen whenever the item has no real-time bus data.
            mConvertView.findViewById<TextView>(R.id.tv_item_select_order_desc).text = " -- " //实时车辆转换
            // A null or empty busList returns here and leaves the " -- " placeholder.
            if (item.busList == null || item.busList!!.isEmpty()) {
                return
            }
            val busList = item.busList
            busList?.let {
                // Only the first bus is shown. Its text is the distance from UnitUtils.meter2km,
                // then the remaining stations and the remaining minutes, each with its label,
                // separated by slashes.
                val busEntity = it[0]
                busEntity?.let {
                    mConvertView.findViewById<TextView>(R.id.tv_item_select_order_desc).text = String.format("%s/%s%s/%s%s ",
                            UnitUtils.meter2km(it.distanceRemaining.toInt()), it.stationsRemaining,
                            mContext.getString(R.string.plan_detail_station),
                            it.timeMinuteRemaining, mContext.getString(R.string.plan_detail_time_unit))   //实时车辆转换
                }
            }

        }
    }

    /**
     * 点击监听
     *
     */
    interface OnLineSelectListener {
        /**
         * 选择线路
         *
         * @param position 对颖ListView中的位置
         */
        fun onLineSelect(position: Int, busArrivalResult: BusArrivalResult)
    }

    /**
     * 显示点击弹窗
     */
    fun showLineSelectPwd() {
        // Calling this while the popup is open closes it instead, so one control can both open and
        // close it.
        if (isShowing) {
            dismiss()
        } else {
            val window = (context as Activity).window

            showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * 设置点击监听
     */
    fun setOnLineSelectListener(onLineSelectListener: OnLineSelectListener) {
        // The listener can be replaced at any time; the row click handler always uses the most
        // recently set one.
        this.mOnLineSelectListener = onLineSelectListener
    }
}
