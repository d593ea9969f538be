/*
 * Holds the start and end coordinates, city and filter for a trip search, runs the search with
 * RxJava and reports to the screen through LiveData. getPlanList posts a progress signal, requests
 * plans for the current fields and keeps only a successful, non-empty response. For each plan that
 * has a bus step, it fetches arrival times for one line and writes a readable status into the
 * plan, then gathers every plan into one list. getMyLocation and exchangeStartAndEnd only change
 * the coordinate fields, which getPlanList reads when it is called.
 */
package com.symetia.passenger.plan

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocationClient
import com.socks.library.KLog
import com.symetia.passenger.R
import com.symetia.passenger.app.PassengerApp
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.network.HttpApi
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.plan.entity.PlanStep
import com.symetia.passenger.utils.BusComparator
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LocationManager
import com.symetia.passenger.utils.UnitUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class PlanListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The running search subscription; each getPlanList disposes it and replaces it, and onCleared
     * disposes it.
     */
    var disposable: Disposable? = null

    var startlongitude: Double = 0.0
    var startLatitude: Double = 0.0
    var endlongitude: Double = 0.0
    var endLatitude: Double = 0.0
    var cityId = Constant.cityId

    /**
     * Passed unchanged as the last argument of the plan search request.
     */
    var filterType = 0

    var livedata_plan_list = MutableLiveData<List<Plan>>()
    /**
     * The distance, progress and location signals carry a null payload, so observers react to the
     * event alone.
     */
    var livedata_distance_too_short = MutableLiveData<Any>()
    var livedata_show_progress = MutableLiveData<Any>()
    var livedata_dismiss_progress = MutableLiveData<Any>()


    var livedata_location_getted = MutableLiveData<Any>()


    /**
     * Swaps both coordinate pairs; cityId and filterType stay as they are.
     */
    fun exchangeStartAndEnd() {
        val tempLongitude = startlongitude
        startlongitude = endlongitude
        endlongitude = tempLongitude
        val tempLatitude = startLatitude
        startLatitude = endLatitude
        endLatitude = tempLatitude
    }

    fun getPlanList() {
        livedata_show_progress.postValue(null)
        // A search still running for the former ends is dropped, so its list cannot follow this
        // one.
        disposable?.dispose()
        disposable =
            HttpApi.getInstance()
                .create()
                .searchPlanByLngAndLat(
                    cityId,
                    startlongitude,
                    startLatitude,
                    endlongitude,
                    endLatitude,
                    filterType
                )
                .subscribeOn(Schedulers.io())
                //只保留 code 为 200 且 result 非空的结果
                .filter { it.code == 200 && it.result?.isNotEmpty() == true }
                .switchIfEmpty {
                    // A non-200 code or empty result becomes an error here, so the error handler
                    // posts a null list instead of toList emitting an empty one.
                    it.onError(NullPointerException("list is null"))
                }
                .flatMap { commonTResult ->
                    livedata_dismiss_progress.postValue(null)
                    // Progress is dismissed as soon as a usable response arrives, and its plans
                    // are then emitted one at a time.
                    Observable.fromIterable(commonTResult.result)
                }
                .filter {
                    // Plans flagged isNull are dropped; if none remain, the switchIfEmpty below
                    // raises the same error.
                    !it.isNull
                }
                .switchIfEmpty {
                    it.onError(NullPointerException("list is null"))
                }
                .flatMap { plan ->
                    val step = isBusStep(plan)
                    // A plan without a usable bus step passes through without an arrival request.
                    if (step == null) Observable.just(plan)
                    else {
                        val obsPlan = Observable.just(plan)
                        // isBusStep only returns steps with at least one line, so index 0 exists;
                        // only this first line's arrival is queried.
                        val busLine = step.busLinesAvailable[0]
                        val lineId = busLine.lineId
                        val lineName = busLine.lineName
                        val lineDirection = busLine.lineDirection
                        val stationId = busLine.getOnStationId
                        val stationName = busLine.getOnStationName

                        val obsBusArrivalResult = get3BusArrivalInfo(
                            arrayOf(lineId),
                            arrayOf(lineDirection),
                            arrayOf(stationId)
                        )

                        // Zips the single plan with the single arrival result. flatMap does not
                        // keep order, so if arrival requests finish at different times the list
                        // can differ from the response order.
                        Observable.zip(obsPlan, obsBusArrivalResult,
                            BiFunction<Plan, BusArrivalResult, Plan> { originPlan, busArravilResult ->
                                originPlan.getOnStation = stationName
                                originPlan.firstLineName = lineName
                                val busList = busArravilResult.busList
                                // With no bus data, the arrival text shows "--" followed by the
                                // time unit in place of a time.
                                if (busArravilResult.isNull || busList == null || busList.isEmpty()) {
                                    val busInfo =
                                        getApplication<PassengerApp>().resources.getString(R.string.plan_list_arrival_info).format(
                                            "--" + getApplication<PassengerApp>().resources.getString(
                                                R.string.plan_detail_time_unit
                                            )
                                        )
                                    originPlan.nearestBusStatus = busInfo
                                } else {
                                    // After sorting with BusComparator, the first bus is taken as
                                    // the nearest one shown.
                                    val sortedBusList = busList.sortedWith(BusComparator())
                                    val nearestTime = sortedBusList[0].timeMinuteRemaining
                                    val time =
                                        UnitUtils.minute2HourMinute(nearestTime)
                                    // A remaining time of 0 shows the already-arrived text instead
                                    // of a formatted time.
                                    val busInfo = if (nearestTime != 0) {
                                        getApplication<PassengerApp>().resources.getString(
                                            R.string.plan_list_arrival_info
                                        ).format(time)
                                    } else getApplication<PassengerApp>().resources.getString(
                                        R.string.main_history_wait_arrived
                                    )
                                    originPlan.nearestBusStatus = busInfo
                                }

                                originPlan
                            }
                        )
                    }
                }
                .toList()
                .toObservable()
                .subscribe({ list ->
                    if (list.size == 1 && list[0].steps.size == 0 && list[0].instructions.length > 0) {
                        // A single plan with no steps but non-empty instructions is reported as a
                        // trip too short, not as a list.
                        livedata_distance_too_short.postValue(null)
                    } else livedata_plan_list.postValue(list)
                }) {
                    // Any error in the chain, including the empty-result ones above, dismisses
                    // progress and posts a null list, so observers of the plan list must handle
                    // null.
                    KLog.e("ai", "error:${it.message}")
                    livedata_dismiss_progress.postValue(null)
                    livedata_plan_list.postValue(null)
                }
    }


    private fun isBusStep(plan: Plan): PlanStep? {
        var firstBusPlanStep: PlanStep? = null
        plan.steps.forEach { planStep ->
            if (planStep.vehicleType == 3 && planStep.busLinesAvailable.size > 0) {
                val stringBuffer = StringBuilder()
                planStep.busLinesAvailable.forEachIndexed { index, busLinesAvailable ->
                    stringBuffer.append(busLinesAvailable.lineName)
                    if (index < planStep.busLinesAvailable.size - 1) stringBuffer.append("/")
                }
                planStep.stepLineStr = stringBuffer.toString()
                if (firstBusPlanStep == null) firstBusPlanStep = planStep
            }
        }
        return firstBusPlanStep
    }

    //设置起点为当前位置
    fun getMyLocation() {
        // A cached Constant.location is used directly; otherwise a location is requested, and its
        // callback sets the start point and posts the same signal.
        if (Constant.location != null) {
            startlongitude = Constant.location!!.longitude
            startLatitude = Constant.location!!.latitude
            livedata_location_getted.postValue(null)
        } else {
            LocationManager.getLocation(
                AMapLocationClient(getApplication<Application>())
            ) {
                startlongitude = it.longitude
                startLatitude = it.latitude
                livedata_location_getted.postValue(null)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a search still in flight when the ViewModel is destroyed, so it no longer posts to
        // LiveData.
        if (disposable?.isDisposed == false) disposable?.dispose()
    }

    /**
     * Each array holds one element; a null, empty, or null-first result, or a failed request, is
     * replaced by a BusArrivalResult marked isNull, so the zip still gets a value.
     */
    private var get3BusArrivalInfo =
        { lineIdList: Array<Int>, lineDirection: Array<Int>, stationId: Array<Int> ->
            HttpApi.getInstance().create()
                .searchBusArrivalInfoByStation(lineIdList, lineDirection, stationId).flatMap {
                    // Only the first element of the result is used, matching the single line sent
                    // in each array.
                    val result = it.result
                    if (result == null || result.size == 0 || result[0] == null) {
                        val busArravilResult = BusArrivalResult()
                        busArravilResult.isNull = true
                        Observable.just(busArravilResult)
                    } else Observable.just(result[0])
                }.onErrorReturn {
                    val busArravilResult = BusArrivalResult()
                    busArravilResult.isNull = true
                    busArravilResult
                }
        }
}
