/*
 * Runs the main screen: it shows recently viewed bus lines with live arrival states, and works out
 * the user's city from a location fix matched against a server city list. doBusiness sets the
 * server base URL, registers the HistoryViewModel observers, creates the location client, asks for
 * line history, checks the coarse-location permission and binds PassengerAlarmService. Data
 * arrives only through the LiveData observers. A granted permission fetches the city list, which
 * builds a name-to-id map and then starts locating. The history list starts a polling Job, and
 * that Job's station results fill the list adapter. Constant.cityId and mNearestStationJob are
 * shared between the lifecycle callbacks, which stop and restart polling.
 */
package com.symetia.passenger.history.view

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.location.AMapLocationClient
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.history.adapter.LineHistoryAdapter
import com.symetia.passenger.history.entity.LineMsg
import com.symetia.passenger.history.viewmodel.HistoryViewModel
import com.symetia.passenger.line_detail.FragmentMessageDialog
import com.symetia.passenger.line_detail.LineDetailActivity
import com.symetia.passenger.line_detail.PassengerAlarmService
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.CityEntity
import com.symetia.passenger.network.HttpApi
import com.symetia.passenger.search.view.SearchActivity
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LocationManager
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.PermissionsChecker
import com.symetia.passenger.utils.SharedPreferencesUtil
import com.symetia.passenger.utils.StatusBarUtil
import com.symetia.passenger.utils.StringUtil
import com.symetia.passenger.view.NoDataView
import com.symetia.passenger.view.ServerDialogFragment
import kotlinx.coroutines.Job
import com.symetia.passenger.R
import com.symetia.passenger.utils.Location

/**
 * 主界面Activity
 */
class MainActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, PermissionsChecker.PermissionCheckListener {

    //历史线路ViewModel
    private var mHistoryViewModel: HistoryViewModel? = null
    /**
     * Last history list delivered by the ViewModel, kept so setHistoryLineAdapter can tell an
     * empty arrival result from a genuinely empty history.
     */
    private var mHistoryLineList: ArrayList<LineMsg>? = null //历史线路列表
    private var mLineHistoryAdapter: LineHistoryAdapter? = null

    //程序员模式下配置IP Dialog
    private var mCurrentClickCount = 0
    /**
     * Created once in initViews and shown on the tenth tap of the top bar; reused on every later
     * show.
     */
    private var mServerDialogFragment: ServerDialogFragment? = null

    //报警服务
    private var mCeibaiiLocalService: PassengerAlarmService? = null

    //高德定位
    private var mLocationClient: AMapLocationClient? = null

    //后退键点击的间隔时间
    private var mBackClickIntervalTime: Long = 0

    //协程任务
    private var mNearestStationJob: Job? = null

    //提示对话框
    private var messageDialog: FragmentMessageDialog? = null

    //布局
    override fun bindLayout(): Int = R.layout.activity_main

    /**
     * The search bar starts disabled and stays so until a location fix resolves a supported city.
     * Both dialogs are built once here and reused by the observers and click handlers.
     */
    override fun initViews() {
        val searchView = findViewById<EditText>(R.id.et_search_view)
        setViewEnable(searchView, false)
        // Shown and hidden only by the progress observers in initViewModel; the loading text is
        // fixed when it is created.
        messageDialog = FragmentMessageDialog.getInstance(getString(R.string.plan_list_loading))
        mServerDialogFragment = ServerDialogFragment.getInstance()

        //暂无路线界面点击事件
        findViewById<NoDataView>(R.id.nodata_view_history_lines).setOnClickListener{ reSearchCityAndLine()}
        //跳转配置页面事件
        findViewById<LinearLayout>(R.id.main_top_view).setOnClickListener{ clickOfShowDialog()}
        //点击搜索bar跳转搜索
        findViewById<EditText>(R.id.et_search_view).setOnClickListener{ mainSearch()}
    }

    /**
     * Order matters here: the base URL is set before any request, and the observers are attached
     * before the first history query and the permission check that leads to the city-list query.
     */
    override fun doBusiness(context: Context) {
        //设置状态栏颜色
        StatusBarUtil.setStatusColor(this, true, false, R.color.transparent)
        initServerUrl()
        //初始化ViewModel
        initViewModel()
        //初始化定位
        mLocationClient = AMapLocationClient(application)
        //配置刷新
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(this)
        //查询历史线路
        mHistoryViewModel?.searchLineHistory()
        //请求权限成功后则定位
        mPermissionsChecker.doCheck(this, Manifest.permission.ACCESS_COARSE_LOCATION, this)
        //绑定服务
        val serviceIntent = Intent(this, PassengerAlarmService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initServerUrl() {
        val ipPort = SharedPreferencesUtil.getInstance(this).getServer()
        val baseUrl = String.format("http://%s/", ipPort)
        HttpApi.baseUrl = baseUrl
    }

    /**
     * Swipe-to-refresh callback; the spinner is turned off in afterSearchHistoryLines once the new
     * history arrives.
     */
    override fun onRefresh() {
        reSearchCityAndLine()
    }

    /**
     * 再次进行定位以及线路搜索操作
     */
    private fun reSearchCityAndLine() {
        // Stops any running location request first, because the new city list triggers a fresh
        // location request through afterSearchCityList.
        mLocationClient?.stopLocation()
        mHistoryViewModel?.searchCityList()
        mHistoryViewModel?.searchLineHistory()
    }

    /**
     * 点击显示对话框
     */
    private fun clickOfShowDialog() {
        // The count resets in onPause, so all ten taps must happen while the screen stays resumed.
        mCurrentClickCount++
        if (mCurrentClickCount == MAX_CLICK_COUNT) {
            mCurrentClickCount = 0
            mServerDialogFragment?.show(supportFragmentManager, "ServerDialogFragment")
        }
    }

    /**
     * Only fetches the city list; locating starts later, when the city-list observer calls
     * afterSearchCityList.
     */
    override fun permissionAccess(perimission: String) {
        LogManager.d(TAG, "permissionAccess")
        mHistoryViewModel?.searchCityList()
    }

    /**
     * On denial nothing is fetched or located, so the city name and Constant.cityId are not set by
     * this path.
     */
    override fun permissionDenied() {
        LogManager.d(TAG, "permissionDenied")
    }

    /**
     * 定位
     */
    private fun positionCurLocation(cityMap: Map<String, Int>) {
        // The callback runs once per location result, and each result updates the global
        // Constant.cityId, which onResume later reads to enable search.
        mLocationClient?.let{ LocationManager.getLocation(it, false) {
            val cityPair = getCurrentCity(cityMap, it)
            val cityId = cityPair.first
            val cityName = cityPair.second
            // -1 is the marker getCurrentCity returns when neither district nor city appears in
            // the map.
            val isSupport = -1 != cityId
            Constant.cityId = cityId

            //设置开关
            val searchView = findViewById<EditText>(R.id.et_search_view)
            // Set before the duplicate-name check below, so the search bar's state is refreshed
            // even when the displayed name is unchanged.
            searchView.isEnabled = isSupport

            //避免重复设置
            if (cityName == findViewById<TextView>(R.id.tv_main_cityname).text.toString()) {
                return@getLocation
            }

            var name: String? = cityName
            // An empty or null name shows the positioning placeholder text instead.
            if (StringUtil.isEmpty(name)) {
                name = getString(R.string.main_history_positioning)
            }
            setCityName(name)

            //不支持则提示
            if (!isSupport) {
                // The toast reads the name just written by setCityName, so it names the district
                // or placeholder that is now shown.
                showToast(String.format(getString(R.string.main_history_not_support_curcity), findViewById<TextView>(R.id.tv_main_cityname).text.toString()))
            }
        }}
    }

    /**
     * 获取当前地址所在的城市
     * @param cityMap
     * @param location 定位结果
     * @return
     */
    private fun getCurrentCity(cityMap: Map<String, Int>, location: Location): Pair<Int, String?> {

        // District match wins over city match. Example: map {"CityA"=3}, district "DistB", city
        // "CityA" gives (3, "CityA"). With no match at all the result is (-1, "DistB"), so the
        // district is still displayed as the unsupported place.
        var cityId: Int
        var cityName: String? = location.district
        if (cityMap.containsKey(location.district)) {  //判断是否有县
            cityId = cityMap[location.district] ?: -1
            cityName = location.district
        } else {
            //判断是否有城市
            if (cityMap.containsKey(location.cityName)) {
                cityId = cityMap[location.cityName] ?: -1
                cityName = location.cityName
            } else {
                cityId = -1
            }
        }
        return Pair(cityId, cityName)
    }

    /**
     * 初始化HistoryViewModel
     */
    private fun initViewModel() {
        // ViewModelProviders.of(this) scopes the ViewModel to this activity, so all five observers
        // below share one instance.
        mHistoryViewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        //观察当前城市列表操作
        mHistoryViewModel?.mCityListLiveData?.observe(this, Observer<List<CityEntity>?> { cityEntities -> afterSearchCityList(cityEntities) })
        //观察历史线路列表描述
        mHistoryViewModel?.mLineHistoryData?.observe(this, Observer<ArrayList<LineMsg>?> {
            // Null lists are ignored, so the previous list stays on screen.
            lineMsgList ->
            run {
                if(lineMsgList != null){
                    afterSearchHistoryLines(lineMsgList)
                }
            }
        })
        //观察历史线路状态描述
        mHistoryViewModel?.mLineStationsData?.observe(this, Observer<ArrayList<BusArrivalResult>?> {
            busLineLists ->
            run{
                if(busLineLists != null){
                    setHistoryLineAdapter(busLineLists)
                }
            }
        })
        //观察异常描述
        mHistoryViewModel?.mErrorCodeLiveData?.observe(this, Observer<Int?> {
            exception ->
            run{
                LogManager.e(TAG, "exception is $exception")
            }
        })
        // show() is skipped when the dialog is already added, because adding the same fragment
        // twice throws an IllegalStateException.
        mHistoryViewModel?.mShowProgressLiveData?.observe(this, Observer<Any?> {
            run {
                if (messageDialog != null && messageDialog!!.isAdded) {
                    return@Observer
                }
                messageDialog?.show(supportFragmentManager, "dialog")
            }
        })
        mHistoryViewModel?.mDismissProgressLiveData?.observe(this, Observer<Any?> {
            run{
                // dismiss() runs only when the dialog is attached; a dismiss event with no dialog
                // showing is ignored.
                if (messageDialog != null && !messageDialog!!.isAdded) {
                    return@Observer
                }
                messageDialog?.dismiss()
            }
        })
    }


    /*
     * 后台获取城市列表之后，对其进行处理。。获取当前城市的ID号
     */
    private fun afterSearchCityList(cityEntities: List<CityEntity>?) {
        // A null or empty city list skips locating altogether, so the city name stays as it was.
        if (cityEntities == null || cityEntities.isEmpty()) {
            return
        }
        //通过城市的来获取城市ID映射表
        val cityMap = HashMap<String, Int>()
        // If two entries share a CityName, the later one's id overwrites the earlier one.
        for (cityEntity in cityEntities) {
            cityMap[cityEntity.CityName] = cityEntity.CityId
        }
        //定位当前城市
        positionCurLocation(cityMap)
    }

    /**
     * Stops the refresh spinner and switches between the no-data view and the list before starting
     * a new polling job for the received lines.
     */
    private fun afterSearchHistoryLines(lineMsgList: ArrayList<LineMsg>) {
        //设置列表
        mHistoryLineList = lineMsgList
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.isRefreshing = false
        val isEmpty = lineMsgList.isEmpty()
        findViewById<NoDataView>(R.id.nodata_view_history_lines).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<ListView>(R.id.lv_main_line_history).visibility = if (isEmpty) View.GONE else View.VISIBLE
        if (isEmpty) {
            return
        }
        // A reversed copy is made, so the stored mHistoryLineList keeps its order. Example: [A, B,
        // C] is polled as [C, B, A]. A single item needs no copy.
        val reverseList =
            if (lineMsgList.size == 1) {
                lineMsgList
            } else {
                ArrayList(lineMsgList.asReversed())
            }
        val (mHistoryLineIds, mHistoryBizTypes, mHistoryStationSns) = createdNewestLinesData(reverseList)
        //首先对之前的轮询进行销毁
        if (mNearestStationJob?.isActive == true) {
            mNearestStationJob?.cancel()
        }
        //定时轮询
        mNearestStationJob =
            mHistoryViewModel?.regularRefreshLineStationsNewestState(mHistoryLineIds, mHistoryBizTypes, mHistoryStationSns)
    }


    /**
     * 创建最近浏览过的路线数据
     * @param lineMsgList
     */
    private fun createdNewestLinesData(lineMsgList: ArrayList<LineMsg>): Triple<Array<Int>, Array<Int>, Array<Int>> {
        // Builds three index-aligned arrays: index i in each comes from the same LineMsg. Example:
        // one LineMsg(lineNum=5, bizType=1, stationNo=7) gives [5], [1] and [7].
        val mHistoryLineIds = ArrayList<Int>()
        val mHistoryBizTypes = ArrayList<Int>()
        val mHistoryStationSns = ArrayList<Int>()
        for (lineMsg in lineMsgList) {
            mHistoryLineIds.add(lineMsg.lineNum)
            mHistoryBizTypes.add(lineMsg.bizType)
            mHistoryStationSns.add(lineMsg.stationNo)
        }
        return Triple(mHistoryLineIds.toTypedArray(), mHistoryBizTypes.toTypedArray(), mHistoryStationSns.toTypedArray()) //Triple 固定长度为3 的集合
    }


    /***************************************************View 操作 */
    /**
     * 跳转至搜索页面
     */
    fun mainSearch() {
        // Disabled to block repeated taps while SearchActivity opens; onResume enables it again if
        // a supported city is known.
        val searchView = findViewById<EditText>(R.id.et_search_view)
        setViewEnable(searchView, false)
        startActivity(Intent(this, SearchActivity::class.java))
    }

    /**
     * 设置城市信息
     *
     * @param cityName
     */
    private fun setCityName(cityName: String?) {
        findViewById<TextView>(R.id.tv_main_cityname).text = cityName
    }

    /*---------------Start 首页列表操作--------------*/
    private fun setHistoryLineAdapter(busArrivalResults: ArrayList<BusArrivalResult>) {
        // An empty arrival result while history lines exist is dropped, so the rows already shown
        // are kept instead of blanked.
        if (busArrivalResults.isEmpty() && mHistoryLineList != null && mHistoryLineList!!.isNotEmpty()) {
            return
        }
        // The adapter is created once; later results only replace its data.
        if (mLineHistoryAdapter == null) {
            mLineHistoryAdapter = LineHistoryAdapter(this, busArrivalResults)
            findViewById<ListView>(R.id.lv_main_line_history).adapter = mLineHistoryAdapter
        } else {
            mLineHistoryAdapter?.setDatas(busArrivalResults)
        }
        //跳转路线详情界面
        findViewById<ListView>(R.id.lv_main_line_history).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            setViewEnable(findViewById(R.id.lv_main_line_history), false)
            val busLineResult = busArrivalResults[position]
            val bundle = Bundle()
            bundle.putInt(Constant.PARAM_LINE_DETAIL_ID, busLineResult.lineId)
            bundle.putString(Constant.PARAM_LINE_DETAIL_NAME, busLineResult.lineName)
            bundle.putInt(Constant.PARAM_LINE_DETAIL_DIRECTION, busLineResult.lineDirection)
            // Tells LineDetailActivity that it was opened from the history list.
            bundle.putBoolean(Constant.PARAM_IS_HISTORY_TO_LINEDETAIL, true)
            val intent = Intent(this, LineDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun setViewEnable(v: View, isEnable: Boolean) {
        v.isEnabled = isEnable
    }
    /*---------------End 首页列表操作--------------*/

    override fun onResume() {
        super.onResume()
        //恢复置换按钮
        setViewEnable(findViewById(R.id.et_search_view), Constant.cityId != -1)
        setViewEnable(findViewById(R.id.lv_main_line_history), true)
        //重新定向到主页面的时，需要在此重新更新一次列表数据，避免二级页面修改，首页没有进入刷新状态，出现数据不同步
        mHistoryViewModel?.searchLineHistory()
    }

    override fun onPause() {
        super.onPause()
        //重置
        mCurrentClickCount = 0
        // Stops location, calls recycle on the ViewModel and ends polling while hidden; onResume's
        // history query starts polling again.
        mLocationClient?.stopLocation()
        mHistoryViewModel?.recycle()
        //首先对之前的轮询进行销毁
        if (mNearestStationJob?.isActive == true) {
            mNearestStationJob?.cancel()
        }
    }

    /**
     * 服务和页面交互通信
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            //获取PassengerAlarmService对象
            mCeibaiiLocalService = (service as PassengerAlarmService.LocalBinder).server
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the bindService call made in doBusiness.
        unbindService(mServiceConnection)
    }

    /**
     * 实体键盘事件
     * @param keyCode  按键码
     * @param event    按键事件
     * @return
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * MAX_CLICK_COUNT is the number of top-bar taps that opens the server dialog; TAG labels this
     * screen's log lines.
     */
    companion object {
        private const val BACK_CLICK_INTERVAL_MAX_TIME = 2000
        private const val MAX_CLICK_COUNT = 10
        private val TAG = MainActivity::class.java.simpleName
    }
}
