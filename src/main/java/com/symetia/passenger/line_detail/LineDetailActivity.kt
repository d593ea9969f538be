/*
 * Shows one bus line's stations in a list, with its end stations, service hours and price, and up
 * to three approaching buses for the chosen station. initViews reads the line id, name, direction
 * and history flag from the intent and wires the views. doBusiness then creates the view model,
 * copies those values into it and observes its LiveData streams, which drive the list, header,
 * arrival rows and loading dialog. Click handlers read and change shared view-model state: lineId,
 * lineDirection, lastChoosedStationId and finalStationMap. Get-on and get-off alarm choices are
 * written into global fields on Constant, and a periodic refresh job runs between onResume and
 * onPause.
 */
package com.symetia.passenger.line_detail

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.symetia.passenger.R
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.entity.MsgEvent
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.BusLine
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.UnitUtils
import com.symetia.passenger.utils.toast

import java.text.DecimalFormat

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LineDetailActivity : BaseActivity() {

    /**
     * Loading dialog, created on first progress event and reused; it is dismissed by
     * livedata_dismiss_progress and also whenever a station list arrives.
     */
    private var messageDialog: FragmentMessageDialog? = null
    private var messageDialogChangeStation: FragmentMessageDialog? = null
    lateinit var mAdapter: LineDetailAdapter
    lateinit var viewModel: LineDetailViewModel

    /**
     * Direction is 1 or 2, and the exchange button flips between them; the intent value replaces
     * this default in initViews.
     */
    private var mLineDirection: Int = 1
    private var lineId = -1
    private var lineName: String = ""
    private var isHistoryLine2LineDetail: Boolean = false

    /**
     * Three parallel arrays, one slot per upcoming bus: index i of each array belongs to the same
     * bus row, and set3busStatusColor colors all three together.
     */
    lateinit var textTimeRemainingArray: Array<TextView>
    lateinit var textStatusRemainingArray: Array<TextView>
    lateinit var textStatusUnitArray: Array<TextView>
    /**
     * Handle to the view model's periodic refresh; cancelled in onPause and when the get-off
     * picker opens, and replaced by startRefresh.
     */
    var regularRefreshJob: Job? = null

    override fun bindLayout(): Int {
        return R.layout.layout_line_detail
    }

    override fun initViews() {
        val bundle = intent.extras
        // getInt returns -1 when the key is absent; the 0 applies only when the intent carries no
        // extras at all, and the direction below behaves the same way.
        lineId = bundle?.getInt(Constant.PARAM_LINE_DETAIL_ID, -1) ?: 0
        // Calling toString on a null String? gives the text "null", so a missing name arrives as
        // that text.
        lineName = bundle?.getString(Constant.PARAM_LINE_DETAIL_NAME).toString()
        mLineDirection = bundle?.getInt(Constant.PARAM_LINE_DETAIL_DIRECTION, 1) ?: 0
        isHistoryLine2LineDetail = bundle?.getBoolean(Constant.PARAM_IS_HISTORY_TO_LINEDETAIL, false) ?: false
        textTimeRemainingArray = arrayOf(
            findViewById(R.id.text_bus_time1),
            findViewById(R.id.text_bus_time2),
            findViewById(R.id.text_bus_time3)
        )
        textStatusRemainingArray = arrayOf(
            findViewById(R.id.text_bus_status1),
            findViewById(R.id.text_bus_status2),
            findViewById(R.id.text_bus_status3)
        )
        textStatusUnitArray = arrayOf(
            findViewById(R.id.text_unit_1),
            findViewById(R.id.text_unit_2),
            findViewById(R.id.text_unit_3)
        )
        // The adapter starts empty; livedata_stations later hands it the real list through
        // setDatas.
        val list = arrayListOf<StationEntity>()
        mAdapter = LineDetailAdapter(this, list, R.layout.item_line_detail)
        val listview = findViewById<ListView>(R.id.listview)
        listview.adapter = mAdapter
        mAdapter.setDatas(list)

        findViewById<TextView>(R.id.txt_back).setOnClickListener { finishThis() }
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finishThis() }

        findViewById<ImageView>(R.id.btn_exchange).setOnClickListener {
            // Flips 1 to 2 or 2 to 1, then reloads the line in the new direction with the third
            // argument set to true.
            viewModel.lineDirection = if (viewModel.lineDirection == 1) 2 else 1
            viewModel.initLineData(viewModel.lineId, viewModel.lineDirection, true)
        }
        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, position, id ->
            if (viewModel.finalStationMap == null ) {
                return@setOnItemClickListener
            }
            val choosedNearest = mAdapter.data.get(position)
            // This must run before lastChoosedStationId is updated below, while it still names the
            // previously chosen station whose highlight is being cleared, and before the new one is
            // set, so tapping the chosen station again keeps it highlighted.
            viewModel.finalStationMap!!.get(viewModel.lastChoosedStationId)?.isSelected = false
            choosedNearest.isSelected = true
            mAdapter.notifyDataSetChanged()
            // The tapped station's id becomes the key that the get-on button and the next tap's
            // highlight clearing both use.
            viewModel.lastChoosedStationId = mAdapter.data.get(position).stationId
            val choosedNearestLongitude = choosedNearest.longitude
            val choosedNearestLatitude = choosedNearest.latitude
            // Asks the view model for the nearest bus to the tapped station's coordinates on the
            // current line and direction.
            viewModel.initNearestBus(
                viewModel.lineId,
                viewModel.lineDirection,
                choosedNearestLongitude,
                choosedNearestLatitude
            )
            // The get-on icon shows active only when an alarm is available and it is on this exact
            // station id.
            if (Constant.isGetOnAlarmStationAvailable && mAdapter.data.get(position).stationId == Constant.getOnAlarmStationId) {
                findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_active_big)
            } else {
                findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_normal_big)
            }
        }
        // Manual refresh reloads the same line and direction, leaving the third argument at its
        // default.
        findViewById<ImageView>(R.id.image_refresh).setOnClickListener { viewModel.initLineData(viewModel.lineId, viewModel.lineDirection) }
        findViewById<ImageView>(R.id.image_on).setOnClickListener {
            if (viewModel.finalStationMap == null ) {
                return@setOnClickListener
            }
            // Tapping the icon on the station that already holds the get-on alarm clears the
            // alarm, so the button works as a toggle. Station ids repeat across lines and
            // directions, so the alarm must be on this city, line and direction too.
            if (Constant.isGetOnAlarmStationAvailable && Constant.getOnAlarmStationId == viewModel.lastChoosedStationId) {//没有乘车提醒或乘车提醒不是这个站点都要设置
                findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_normal_big)
                // Clearing resets the station and line ids to -1, the names to empty and the
                // direction to 1; getOnAlarmCityId is left unchanged.
                Constant.getOnAlarmStationId = -1
                Constant.getOnAlarmStationName = ""
                Constant.getOnAlarmLineId = -1
                Constant.getOnAlarmLineName = ""
                Constant.getOnAlarmLineDirection = 1
                mAdapter.notifyDataSetChanged()
                return@setOnClickListener
            }
            // Setting records the city, then the chosen station id, its name (empty if the id is
            // not in the map), and the view model's line and direction.
            Constant.getOnAlarmCityId = Constant.cityId
            findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_active_big)
            Constant.getOnAlarmStationId = viewModel.lastChoosedStationId
            Constant.getOnAlarmStationName =
                viewModel.finalStationMap!!.get(viewModel.lastChoosedStationId)?.stationName ?: ""
            Constant.getOnAlarmLineId = viewModel.lineId
            Constant.getOnAlarmLineName = viewModel.lineName
            Constant.getOnAlarmLineDirection = viewModel.lineDirection
            // Rebinds the list rows after the alarm fields have changed.
            mAdapter.notifyDataSetChanged()
            toast(getString(R.string.line_detail_set_geton_success))
        }
        findViewById<ImageView>(R.id.image_off).setOnClickListener {
            if (viewModel.finalStationMap == null ) {
                return@setOnClickListener
            }
            // Periodic refresh stops while the get-off picker is open; its close starts it again.
            regularRefreshJob?.cancel()
            val fragmentChooseGetOffStation =
                FragmentChooseGetOffStation()
            // The picker is shown as a dialog fragment with the tag "dialog" on this activity's
            // fragment manager.
            fragmentChooseGetOffStation.show(supportFragmentManager, "dialog")
        }
    }

    override fun doBusiness(context: Context) {

        // Runs after initViews has read the intent, since it copies lineId, lineName and
        // mLineDirection into the view model; from here on the handlers use only the view model's
        // copies.
        viewModel = ViewModelProviders.of(this).get(LineDetailViewModel::class.java)
        viewModel.lineId = lineId
        viewModel.lineName = lineName
        viewModel.lineDirection = mLineDirection
        viewModel.livedata_stations.observe(this, object :
            Observer<List<StationEntity>> {
            override fun onChanged(stations: List<StationEntity>?) {
                // Any open loading dialog is closed first, even when the list that arrives is null
                // or empty.
                if (messageDialog != null) {
                    if (messageDialog!!.isAdded) {
                        messageDialog!!.dismiss()
                    }
                }
                if (stations == null || stations.isEmpty()) {
                    return
                }
                if (Constant.isGetOnAlarmStationAvailable && viewModel.lastChoosedStationId == Constant.getOnAlarmStationId) {
                    findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_active_big)
                } else {
                    findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_normal_big)
                }

                // Marks the ends of the line for the adapter; with 12 stations, index 0 becomes
                // first and index 11 becomes last.
                stations.get(0).isFirstStation = true
                stations.get(stations.size - 1).isLastStation = true
                mAdapter.setDatas(stations)
            }
        })
        viewModel.livedata_lineInfo.observe(this, object : Observer<BusLine> {
            override fun onChanged(line: BusLine?) {
                if (line == null) {
                    return
                }
                // The header is left untouched while the station map has no entries.
                if (viewModel.finalStationMap!!.values.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.text_title).text = line.lineName
                findViewById<TextView>(R.id.text_station1).text = line.stationList.get(0).stationName
                // The terminal station is read from stationList at the station map's size minus
                // one; a map of 20 stations selects stationList[19].
                findViewById<TextView>(R.id.text_station2).text =
                    line.stationList.get(viewModel.finalStationMap!!.values.size - 1).stationName
                // startTime and endTime are split by 60 into zero-padded hours and minutes; 390
                // gives 06:30 and 1325 gives 22:05.
                val startHour = DecimalFormat("00").format(line.startTime / 60)
                val startMinute = DecimalFormat("00").format(line.startTime % 60)
                val startTime = "$startHour:$startMinute"
                val endHour = DecimalFormat("00").format(line.endTime / 60)
                val endMinute = DecimalFormat("00").format(line.endTime % 60)
                val endTime = "$endHour:$endMinute"
                findViewById<TextView>(R.id.text_time1).text = startTime
                findViewById<TextView>(R.id.text_time2).text = endTime
                // The price is written after the localized ticket-price unit string.
                findViewById<TextView>(R.id.text_price).text = String.format("%s%s", context.getString(R.string.plan_detail_ticket_price_unit), line.price)
            }
        })
        viewModel.livedata_arrivalInfo.observe(this, object : Observer<BusArrivalResult> {
            override fun onChanged(arrivalInfo: BusArrivalResult?) {
                // Fills three rows. Slot i is reset to dashes in blue when there is no result or
                // the bus list has fewer than i+1 entries; a null list counts as 0, so two buses
                // fill slots 0 and 1 and blank slot 2.
                for (i in 0..2) {
                    if (arrivalInfo == null || (arrivalInfo.busList?.size ?: 0 < i + 1)) {
                        textTimeRemainingArray[i]?.text = "--"
                        textStatusUnitArray[i]?.visibility = View.INVISIBLE
                        textStatusUnitArray[i]?.text = ""
                        textStatusRemainingArray[i]?.text = "--"
                        set3busStatusColor(i, R.color.text_blue)
                        continue
                    }
                    val busEntity = arrivalInfo.busList?.get(i)
                    textTimeRemainingArray[i]?.text = busEntity!!.timeMinuteRemaining.toString()
                    // 例：还有多少米到达，站
                    val textStatus =
                        "\n/${UnitUtils.meter2km(busEntity?.distanceRemaining?.toInt() ?: 0)}"
                    // Chosen by stationsRemaining: 0 shows the wait-arrived text and 1 shows the
                    // about-to-arrive text, both in orange; 2 or more shows the count in blue. For
                    // example, 3 stations and 1500 m shows "3", the station label, then a line
                    // with meter2km(1500).
                    if (busEntity?.stationsRemaining == 0) {
                        textStatusRemainingArray[i]?.text =
                            getString(R.string.main_history_wait_arrived) + textStatus
                        set3busStatusColor(i, R.color.orange)
                    } else if (busEntity != null && busEntity.stationsRemaining < 2) {
                        // 即将到达
                        textStatusRemainingArray[i]?.text =
                            getString(R.string.line_detail_to_arrival) + textStatus
                        set3busStatusColor(i, R.color.orange)
                    } else {
                        // 例：还有多少站到达，时间
                        textStatusRemainingArray[i]?.text =
                            "${busEntity?.stationsRemaining} ${getString(R.string.line_detail_station)}$textStatus"
                        set3busStatusColor(i, R.color.text_blue)
                    }
                    // The minute unit label is visible only on filled slots, since empty slots
                    // hide it.
                    textStatusUnitArray[i]?.setVisibility(View.VISIBLE)
                    textStatusUnitArray[i]?.setText(getText(R.string.main_history_time))
                }
            }
        })
        // Uses Constant.getOffAlarmStationId as the key into the station map to fill the alarm's
        // name, line, direction and coordinates. The name falls back to empty and each coordinate
        // to -1.0 when the id is not in the map.
        viewModel.livedata_getOffStationSetted.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                mAdapter.notifyDataSetChanged()
                this@LineDetailActivity.toast(getString(R.string.line_detail_set_getoff_success))
                Constant.getOffAlarmStationName =
                    viewModel.finalStationMap!!.get(Constant.getOffAlarmStationId)?.stationName ?: ""
                Constant.getOffAlarmLineId = viewModel.lineId
                Constant.getOffAlarmLineName = viewModel.lineName
                Constant.getOffAlarmLineDirection = viewModel.lineDirection
                Constant.getOffAlarmStationLongitude =
                    viewModel.finalStationMap!!.get(Constant.getOffAlarmStationId)?.longitude ?: -1.0
                Constant.getOffAlarmStationLatitude =
                    viewModel.finalStationMap!!.get(Constant.getOffAlarmStationId)?.latitude ?: -1.0
            }
        })
        viewModel.livedata_show_progress.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                // isAdded keeps the same fragment instance from being shown twice when progress
                // events repeat.
                if (messageDialog == null) {
                    messageDialog = FragmentMessageDialog.getInstance(getString(R.string.plan_list_loading))
                }
                if (messageDialog != null && !messageDialog!!.isAdded) {
                    messageDialog!!.show(supportFragmentManager, "message")
                }
            }
        })
        viewModel.livedata_dismiss_progress.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                if (messageDialog != null) {
                    if (messageDialog!!.isAdded) {
                        messageDialog!!.dismiss()
                    }
                }
            }
        })
        viewModel.livedata_nearestStationGotted.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                // After the nearest station is resolved, the list is rebound and the get-on icon
                // is matched against the alarm again.
                mAdapter.notifyDataSetChanged()
                if (Constant.isGetOnAlarmStationAvailable && viewModel.lastChoosedStationId == Constant.getOnAlarmStationId) {
                    findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_active_big)
                } else {
                    findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_normal_big)
                }
            }
        })
        viewModel.livedata_getOffStationDismiss.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                mAdapter.notifyDataSetChanged()
                // The old job is cancelled before a new one starts, so only one periodic refresh
                // runs once the picker closes.
                regularRefreshJob?.cancel()
                startRefresh()
            }
        })
    }

    /**
     * Gives slot i's time, unit and status texts the same color; i must be 0 to 2 to index the
     * arrays.
     */
    private fun set3busStatusColor(i: Int, colorResource: Int) {
        textTimeRemainingArray[i]?.setTextColor(resources.getColor(colorResource))
        textStatusUnitArray[i]?.setTextColor(resources.getColor(colorResource))
        textStatusRemainingArray[i]?.setTextColor(resources.getColor(colorResource))
    }

    override fun onResume() {
        super.onResume()
        // Refresh starts whenever the screen becomes visible and is cancelled again in onPause.
        startRefresh()
    }

    private fun startRefresh() {
        // The view model launches the refresh from the current line values; the previous job
        // reference is overwritten, so it must already be cancelled, as onPause and the picker
        // handlers do.
        regularRefreshJob = viewModel.regularRefresh(viewModel.lineId, viewModel.lineDirection, viewModel.lineName, isHistoryLine2LineDetail)
    }

    override fun onPause() {
        super.onPause()
        if (regularRefreshJob != null) {
            regularRefreshJob?.cancel()
        }
    }

    /**
     * EventBus delivers this on the main thread. The list is always rebound, but the get-on icon
     * is reset only when the alarm station id is -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlarmCanceled(alarmAcanceled: MsgEvent.AlarmAcanceled) {
        mAdapter.notifyDataSetChanged()
        if (Constant.getOnAlarmStationId == -1) {
            findViewById<ImageView>(R.id.image_on).setImageResource(R.drawable.btn_get_on_normal_big)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back key press goes through finishThis, so this screen returns RESULT_OK just as the
        // two back buttons do.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event?.action ?: 0) == KeyEvent.ACTION_DOWN) {
            finishThis()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun finishThis() {
        // Every exit path through finishThis reports RESULT_OK to the caller.
        setResult(RESULT_OK)
        finish()
    }
}
