/*
 * Loads one bus line's stations and live vehicle positions for a detail screen and publishes them
 * through LiveData fields the UI observes. initLineData fetches the stations, then vehicle
 * positions, then per-station arrival and departure counts, and only then gets a location (cached
 * or from AMap) and calls initNearestBus to choose a boarding station and request arrival info for
 * it. Station state lives in finalStationMap, keyed by station ID, and both chains change its
 * entries (counts, selection, nearest-bus flags) before posting lists. regularRefresh and
 * regularRefreshBusArrivalInfo repeat requests every 30 seconds in GlobalScope coroutines, while
 * the other search methods post raw server results to their own LiveData.
 */
package com.symetia.passenger.line_detail

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocationClient
import com.socks.library.KLog
import com.symetia.passenger.history.dao.HistoryDao
import com.symetia.passenger.history.entity.LineMsg
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.BusEntity
import com.symetia.passenger.line_detail.entity.BusLine
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.network.HttpApi
import com.symetia.passenger.utils.BusComparator
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.Location
import com.symetia.passenger.utils.LocationManager
import com.symetia.passenger.utils.LogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps per-line state across refreshes, so a new instance starts with no cached stations, no
 * chosen station and no location.
 */
class LineDetailViewModel(application: Application) : AndroidViewModel(application) {

    /***********************公开倾听的数据类型*********************************** */
    var livedata_arrivalInfo = MutableLiveData<BusArrivalResult>()

    /**
     * initLineData and initNearestBus post finalStationMap values in station ID order, while
     * searchStationsOfLine posts the list in the order the server returned it.
     */
    var livedata_stations = MutableLiveData<List<StationEntity>>()
    var livedata_lineInfo = MutableLiveData<BusLine>()

    /**
     * Posted with a null payload, so only the event matters; it fires once for each station that
     * initNearestBus selects.
     */
    var livedata_nearestStationGotted = MutableLiveData<Any>()//获取到最近上车站点的通知

    var livedata_getOffStationSetted = MutableLiveData<Any>()
    var livedata_getOffStationDismiss = MutableLiveData<Any>()
    var livedata_show_progress = MutableLiveData<Any>()  //显示加载进度的通知
    var livedata_dismiss_progress = MutableLiveData<Any>()//隐藏加载进度的通知

    /***********************内部数据*********************************** */
    var initLineDataDisposable: Disposable? = null//线路数据请求
    var initNearestBusDisposable: Disposable? = null//最近车辆信息请求
    /**
     * Replaced by a new TreeMap on each fetch, so it iterates in ascending station ID. Its entries
     * are the same objects that the count, selection and nearest-bus code changes later.
     */
    var finalStationMap: TreeMap<Int, StationEntity>? = null//该线路的所有站点，以站点ID为键
    private var location: Location? = null

    /**
     * -1 means no station carries a nearest-bus flag; initNearestBus clears the flags on this
     * station before it marks another one.
     */
    private var lastNearestBusBindStationId = -1//上一次最近车辆所绑定的站点ID，用于重置该站图标
    /**
     * At -1, getNearestStationWithCache asks the server for the nearest station; any other value
     * reuses that station from the map. Only initLineData with forceToLocation resets it.
     */
    var lastChoosedStationId = -1//当前选中的上车站点ID

    /**
     * The setter copies the value into Constant.currentLineId, so code that reads Constant sees
     * the current line.
     */
    var lineId: Int = -1
        set(value) {
            Constant.currentLineId = value
            field = value
        }
    var lineName: String = ""
    var lineDirection = 1
        set(value) {
            Constant.currentLineDirection = value
            field = value
        }
    var firstStation = ""
    var lastStation = ""

    //其他(保留)
    val livedata_arrivalInfo_arr = MutableLiveData<ArrayList<BusArrivalResult>>()
    val arrivalInfo_by_plan = MutableLiveData<ArrayList<BusArrivalResult>>()
    val livedata_Error_Code = MutableLiveData<Int>()

    /**
     * 获取线路的所有站点，有缓存时直接返回缓存
     */
    private fun getStationsOfLine(lineId: Int, lineDirection: Int): Observable<List<StationEntity>> {
        // initLineData clears the map just before calling this, so on that path the request always
        // runs and the cached branch is not taken.
        return if (finalStationMap == null || finalStationMap!!.size == 0) {
            HttpApi.getInstance().create()
                .searchLineDetail(lineId, lineDirection)
                .subscribeOn(Schedulers.io())
                .map {
                    // A fresh map is assigned on the io thread, replacing the object that was
                    // cleared.
                    finalStationMap = TreeMap()
                    if (it.code != 200 || it.result == null) {
                        livedata_Error_Code.postValue(-1)
                    }
                    val busLine = it.result!!
                    for (station in busLine.stationList) {
                        finalStationMap?.put(station.stationId, station)
                    }
                    // Reads the first and last entries, so it assumes at least one station; an
                    // empty list throws here, and the chain ends in initLineData's error callback.
                    firstStation = busLine.stationList[0].stationName
                    lastStation = busLine.stationList[busLine.stationList.size - 1].stationName
                    livedata_lineInfo.postValue(busLine)
                    // initLineData ignores this emitted list and reads finalStationMap instead.
                    busLine.stationList
                }

        } else {
            Observable.just(finalStationMap!!.values.toList())
        }

    }

    /**
     * 查询离当前位置最近的站点，已选过站点时返回缓存中的该站点
     */
    private fun getNearestStationWithCache(
        lineId: Int,
        lineDirection: Int,
        mLocationLongitude: Double,
        mLocationLatitude: Double
    ): Observable<StationEntity> {
        return if (lastChoosedStationId == -1) {
            HttpApi.getInstance().create()
                .searchNearestStationByLocation(
                    lineId,
                    lineDirection,
                    mLocationLongitude,
                    mLocationLatitude
                ).subscribeOn(Schedulers.io())
                .map {
                    it.result
                }

        } else {

            // If the chosen ID is not in the map, a placeholder marked isNull is emitted, and
            // initNearestBus turns it into an error so that no station is selected.
            val entity=finalStationMap?.get(lastChoosedStationId)?:StationEntity().also { it.isNull=true }

            Observable.just(entity)

        }
    }

    /**
     * 查询服务器上所有最新状态的车辆信息
     */
    private fun getAllBusPositionsOfLine(
        lineId: Int,
        lineDirection: Int
    ): Observable<List<BusEntity>> {
        // No scheduler is set here, so the request runs on whatever thread the upstream emits on,
        // which is the io thread of the station request.
        return HttpApi.getInstance().create()
            .searchBusFinalStationByLine(lineId, lineDirection)
            .map {
                it.result
            }


    }

    /**
     * 查询车辆到达指定站点的信息
     */
    fun getBusArrivalInfoToSpecifiedStation(
        lineId: Array<Int>,
        lineDirection: Array<Int>,
        specifiedStation: Array<Int>
    ): Observable<BusArrivalResult> {
        // Only the first result is kept because one station is queried. If result is null the
        // mapper returns null, which RxJava 2 reports as an error.
        return HttpApi.getInstance().create()
            .searchBusArrivalInfoByStation(lineId, lineDirection, specifiedStation)
            .subscribeOn(Schedulers.io())
            .map { it.result?.get(0) }
    }

    /**
     * 保存首页最近记录
     */
    private fun saveHomePageHistory() {
        // Runs after initNearestBus sets lastChoosedStationId. If that ID is missing from
        // finalStationMap, the !! throws inside the flatMap and the chain goes to its error
        // callback.
        val lineMsg = LineMsg(
            lineId,
            lineName,
            finalStationMap!![lastChoosedStationId]!!.stationName,
            lastChoosedStationId,
            Constant.cityId,
            lineDirection
        )
        HistoryDao.getInstance().updateHistoryRecord(lineMsg)
    }

    /**
     * 保存首页搜索栏的历史记录（历史记录其实是查到的线路的信息）
     */
    private fun saveSearchHistory(ishHistoryLine2LineDetail: Boolean) {
        if (ishHistoryLine2LineDetail) return  // 从历史记录进入时不重复保存
        // Saves lineName, lineId and lineDirection as they are now, so regularRefresh assigns them
        // before it calls this.
        HistoryDao.getInstance().updateSearchHistory(
            SearchHistory(
                Constant.cityId,
                0,
                lineName,
                "",
                lineId,
                lineDirection,
                -1.0,
                -1.0
            )
        )

    }

    /**
     * 全部数据的初始化
     */
    @SuppressLint("CheckResult")
    fun initLineData(
        lineId: Int,
        lineDirection: Int,
        forceToLocation: Boolean = false,
        showProgressDialig: Boolean = true
    ) {
        // Dropping the cached location and choice makes getLocation ask AMap again and makes the
        // server choose the nearest station again.
        if (forceToLocation) {
            location = null
            lastChoosedStationId = -1
        }

        // regularRefresh passes false, so periodic refreshes run without the progress indicator.
        if (showProgressDialig) livedata_show_progress.postValue(null)
        finalStationMap?.clear()//每次查询都要重新重置所有站点信息
        // Order: stations, then vehicle positions, then counts, then location. The reference is
        // kept so onCleared can dispose the chain.
        initLineDataDisposable = getStationsOfLine(lineId, lineDirection)
            .flatMap {
                getAllBusPositionsOfLine(lineId, lineDirection)
            }
            .flatMap {    //车辆列表为空时直接返回站点信息
                // With an empty list, whenBusPositionListNotEmpty would emit nothing, because
                // lastElement completes empty and subscribe's success callback would never run.
                // Emitting the map keeps the chain going to the location step.
                if (it.isNotEmpty())
                    whenBusPositionListNotEmpty(it)
                else
                    Observable.just(finalStationMap)
            }
            .subscribe({
                //全部数据初始化完成，继续定位并查询最近车辆

                getLocation(lineId, lineDirection)

                // The comparator subtracts IDs; for example, 3 and 7 give -4, so station 3 comes
                // first.
                livedata_stations.postValue(finalStationMap?.values?.sortedWith(Comparator { p0, p1 -> p0.stationId - p1.stationId }))//按站点ID排序，放到list中
            }, {

                // Any failure in the chain lands here (network, a null result, an empty station
                // list); progress is hidden and -1 is posted as the error code.
                KLog.e("ai", "error:${it.message}")
                livedata_dismiss_progress.postValue(null)
                livedata_Error_Code.postValue(-1)
            })

    }

    /**
     * 统计每个站点进站和出站的车辆数
     */
    private fun whenBusPositionListNotEmpty(busList: List<BusEntity>): Observable<BusEntity> {
        // Each station's counters are reset to zero first, then each bus adds one. For example,
        // buses bound to station 5 with statuses 1, 1 and 2 give arrival 2 and get-off 1. Other
        // statuses, and buses bound to IDs not in the map, are not counted.
        return Observable.just(busList).flatMap {
            finalStationMap?.values?.forEach {
                it?.busCountArrivalStation = 0
                it?.busCountGetOffStation = 0
            }
            Observable.fromIterable(it)
        }
            .doOnNext {
                if (finalStationMap?.containsKey(it.bindStationId) == true) {
                    val station = finalStationMap?.get(it.bindStationId)

                    if (it.onOffStationStatus == 1) {
                        station?.busCountArrivalStation = (station?.busCountArrivalStation ?: 0) + 1
                    } else if (it.onOffStationStatus == 2) {
                        station?.busCountGetOffStation = (station?.busCountGetOffStation ?: 0) + 1
                    }

                }
            }.lastElement()
            .toObservable()
    }

    /**
     * 初始化 距离上车点最近的一辆公交信息
     */

    @SuppressLint("CheckResult")
    fun initNearestBus(
        lineId: Int,
        lineDirection: Int,
        longitude: Double,
        latitude: Double
    ) {

        //获取上车站点
        initNearestBusDisposable = getNearestStationWithCache(
            lineId,
            lineDirection,
            longitude,
            latitude
        )
            .flatMap {   //isNull情况
                // The placeholder becomes an error, so the error callback only logs and hides
                // progress, and the selection is left unchanged.
                if (it.isNull) {
                    return@flatMap Observable.error<BusArrivalResult>(NullPointerException("null"))
                }
                // The previous station is deselected before the new one is marked, which keeps one
                // station selected.
                if (lastChoosedStationId != -1)//取消上一次选中的站点
                    finalStationMap?.get(lastChoosedStationId)?.isSelected = false
                lastChoosedStationId = it.stationId
                finalStationMap?.get(lastChoosedStationId)?.isSelected = true
                livedata_nearestStationGotted.postValue(null)
                // saveHomePageHistory reads lastChoosedStationId, so it must run after the
                // assignment above.
                saveHomePageHistory()
                getBusArrivalInfoToSpecifiedStation(
                    arrayOf(lineId),
                    arrayOf(lineDirection),
                    arrayOf(it.stationId)
                )
            }
            .subscribe({
                // With no buses, null arrival info is posted, and any station still flagged for
                // the nearest bus is cleared.
                if (it.busList.isNullOrEmpty()) {
                    livedata_arrivalInfo.postValue(null)
                    if (lastNearestBusBindStationId != -1) {
                        finalStationMap?.get(lastNearestBusBindStationId)?.isHasNearestInStationBus =
                            false
                        finalStationMap?.get(lastNearestBusBindStationId)?.isHasNearestOffStationBus =
                            false
                    }
                    lastNearestBusBindStationId = -1
                    livedata_dismiss_progress.postValue(null)
                } else {
                    // sortedBusList is used only to take its first element; the arrival result
                    // posted next is the original, unsorted result.
                    val sortedBusList = it.busList!!.sortedWith(BusComparator())//首位为距离上车点最近
                    livedata_arrivalInfo.postValue(it)

                    val nearestBus = sortedBusList[0]
                    // If the nearest bus is bound to a station not in the map, no flags change,
                    // stations are not posted again, and lastNearestBusBindStationId keeps its old
                    // value.
                    if (finalStationMap?.containsKey(nearestBus.bindStationId) == true) {
                        if (lastNearestBusBindStationId != -1) {
                            finalStationMap?.get(lastNearestBusBindStationId)?.isHasNearestInStationBus =
                                false
                            finalStationMap?.get(lastNearestBusBindStationId)?.isHasNearestOffStationBus =
                                false
                        }
                        val station = finalStationMap?.get(nearestBus.bindStationId)
                        lastNearestBusBindStationId = station?.stationId ?: -1
                        if (nearestBus.onOffStationStatus == 1) {
                            station?.isHasNearestInStationBus = true
                            station?.isHasNearestOffStationBus = false
                            // Makes the flagged station show at least one bus: a count of 0
                            // becomes 1, and a count of 2 stays 2.
                            if (station?.busCountArrivalStation == 0) station.busCountArrivalStation =
                                (station.busCountArrivalStation) + 1
                        } else if (nearestBus.onOffStationStatus == 2) {
                            station?.isHasNearestOffStationBus = true
                            station?.isHasNearestInStationBus = false
                            if (station?.busCountGetOffStation == 0) station.busCountGetOffStation =
                                (station.busCountGetOffStation) + 1
                        }
                        livedata_stations.postValue(finalStationMap?.values?.toList())
                    }

                    livedata_dismiss_progress.postValue(null)
                }


            }, {

                KLog.e("ai", "error:${it.cause}  ${it.message}")
                livedata_dismiss_progress.postValue(null)
            })
    }

    /**
     * Uses the cached location when there is one. Otherwise it creates a new AMapLocationClient
     * and, in the callback, runs initNearestBus and then caches the position for later refreshes.
     */
    private fun getLocation(lineId: Int, lineDirection: Int) {

        if (location != null) {
            initNearestBus(lineId, lineDirection, location!!.longitude, location!!.latitude)
        } else {
            val aMapLocationClient = AMapLocationClient(getApplication())
            LocationManager.getLocation(aMapLocationClient) {
                initNearestBus(lineId, lineDirection, it.longitude, it.latitude)
                location = it
            }
        }
    }

    private val globalScope = GlobalScope


    /**
     * 设置当前线路并每30秒刷新一次线路数据
     */
    fun regularRefresh(
        mLineId: Int,
        mlineDirection: Int,
        mLineName: String,
        isHistoryLine2LineDetail: Boolean
    ) = globalScope.launch {
        // These are assigned before saveSearchHistory because it reads them; the setters also
        // update Constant.
        lineId = mLineId
        lineDirection = mlineDirection
        lineName = mLineName
        saveSearchHistory(isHistoryLine2LineDetail)
        // The loop runs in GlobalScope, not a ViewModel scope, so the returned Job is the only
        // handle that stops it.
        while (isActive) {

            // The first pass runs at once. initLineData returns as soon as it subscribes, so each
            // 30-second wait counts from the start of a request, not from its end.
            initLineData(lineId, lineDirection, false, false)
            delay(30000L)

        }
    }

    /**
     * 本路指定站点的车辆信息，每30秒刷新一次
     */
    fun regularRefreshBusArrivalInfo(
        lineIds: Array<Int>,
        lineDirections: Array<Int>,
        stationNos: Array<Int>
    ) = globalScope.launch {
        LogManager.d(Thread.currentThread().name)
        while (isActive) {
            // Each pass posts the full result list and the response code, or -1 when the request
            // fails.
            searchBusArrivalInfo(lineIds, lineDirections, stationNos)
            delay(30000L)
        }
    }

    /**
     * Disposes the line-data and nearest-bus chains if they are still running.
     */
    override fun onCleared() {
        if (initLineDataDisposable != null && !initLineDataDisposable!!.isDisposed) {
            initLineDataDisposable?.dispose()
        }
        if (initNearestBusDisposable != null && !initNearestBusDisposable!!.isDisposed) {
            initNearestBusDisposable?.dispose()
        }

        super.onCleared()
    }

    private var mSearchLineDisposable: Disposable? = null
    private fun searchBusArrivalInfo(
        lineId: Array<Int>,
        lineDirection: Array<Int>,
        stationNo: Array<Int>
    ) {
        if (mSearchLineDisposable == null || !mSearchLineDisposable!!.isDisposed) {
            mSearchLineDisposable?.dispose()
        }
        // Runs on io and is observed on the main thread; on success it posts the whole result
        // array to livedata_arrivalInfo_arr.
        mSearchLineDisposable = HttpApi.getInstance().create()
            .searchBusArrivalInfoByStation(lineId, lineDirection, stationNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                livedata_arrivalInfo_arr.postValue(it.result)
                livedata_Error_Code.postValue(it.code)
            }, {
                it.message?.let { it1 -> LogManager.e("searchBusArrivalInfo", it1) }
                livedata_Error_Code.postValue(-1)
            })
    }

    fun searchBusArrivalInfoByPlan(
        lineIds: Array<Int>,
        lineDirections: Array<Int>,
        stationNos: Array<Int>
    ) {
        // Stored in initLineDataDisposable, so onCleared disposes this request if it is still
        // pending. It also replaces that field's reference to any line-data chain.
        initLineDataDisposable = HttpApi.getInstance().create()
            .searchBusArrivalInfoByStation(lineIds, lineDirections, stationNos)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The result array is posted as returned, and the response code follows it on
                // livedata_Error_Code.
                arrivalInfo_by_plan.postValue(it.result)

                livedata_Error_Code.postValue(it.code)
            }, {

                LogManager.e("searchBusArrivalInfo", it.localizedMessage)
                livedata_Error_Code.postValue(-1)
            })
    }

    fun searchStationsOfLine(lineId: Int, lineDirection: Int) {
        // Does not use finalStationMap and does not fill it. A null result fails the cast in the
        // success callback, and RxJava sends that to the error callback, which posts -1.
        initLineDataDisposable = HttpApi.getInstance().create()
            .searchLineDetail(lineId, lineDirection)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val line = it.result as BusLine
                livedata_stations.postValue(line.stationList)
            }, {
                LogManager.e("searchStationsOfLine", it.localizedMessage)
                livedata_Error_Code.postValue(-1)
            })
    }


}
