/*
 * Backs the history screen with LiveData fed by RxJava and a coroutine: stored line history is
 * read from HistoryDao on an io thread, while city lists, the server address and bus arrival times
 * come from HttpApi requests. Each request subscribes on io, observes on the main thread and posts
 * its outcome to the matching LiveData, with -1 in mErrorCodeLiveData for failure and the server
 * code on success. Every subscription is stored in the one mHistoryDisposable field, which recycle
 * disposes. Arrival times are polled by a loop that runs until its returned Job is cancelled.
 */
package com.symetia.passenger.history.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symetia.passenger.history.dao.HistoryDao
import com.symetia.passenger.history.entity.IpEntity
import com.symetia.passenger.history.entity.LineMsg
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.CityEntity
import com.symetia.passenger.network.CommonResult
import com.symetia.passenger.network.HttpApi
import com.symetia.passenger.utils.LogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel(){
    /**
     * Holds only the most recently started subscription, since each request overwrites it.
     */
    private var mHistoryDisposable: Disposable? = null
    private val mHistoryDao = HistoryDao.getInstance()
    /**
     * GlobalScope is not tied to this ViewModel's lifecycle, so a coroutine started here keeps
     * running until its Job is cancelled.
     */
    private val mIoScope = GlobalScope

    /**         -----历史记录数据   -----       */
    val mLineHistoryData = MutableLiveData<ArrayList<LineMsg>>()
    /**         ------历史记录上公交站点数据      */
    val mLineStationsData = MutableLiveData<ArrayList<BusArrivalResult>>()

    /**          ------后台ip、端口数据          */
    val mServerLiveData = MutableLiveData<IpEntity>()
    /**          ------城市列表数据         */
    val mCityListLiveData = MutableLiveData<List<CityEntity>>()
    /**          ------错误码         */
    val mErrorCodeLiveData = MutableLiveData<Int>()

    /**          ------进度条显示       */
    val mShowProgressLiveData = MutableLiveData<Any>()
    /**         ------关闭进度条        */
    val mDismissProgressLiveData = MutableLiveData<Any>()

    fun searchLineHistory(){
        // fromCallable defers the database read until subscription, so it runs on the io
        // scheduler, not the caller's thread.
        mHistoryDisposable = Observable.fromCallable {
            initLineMsgList()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { lineMsgArrayList ->
                mLineHistoryData.postValue(lineMsgArrayList)
            }, Consumer {
                LogManager.e("searchLineHistory", it.localizedMessage ?: "null")
                mErrorCodeLiveData.postValue(-1)
            })
    }

    /**
     * Copies the rows into a new ArrayList because mLineHistoryData holds an ArrayList.
     */
    private fun initLineMsgList() : ArrayList<LineMsg>{
        val lineMsgArrayList = ArrayList<LineMsg>()
        lineMsgArrayList.addAll(mHistoryDao.queryAllRecord())
        return lineMsgArrayList
    }

    /**
     * The three arrays go to the request unchanged; only their sizes are logged.
     */
    private fun searchLineStations(lines : Array<Int>, lineDirections : Array<Int>, stationNos : Array<Int>){
        LogManager.d(TAG, "lines is ${lines.size} ," +
                "lineDirections is ${lineDirections.size}," +
                "stationNos is ${stationNos.size}")
        mHistoryDisposable = HttpApi.getInstance().create()
            .searchBusArrivalInfoByStation(lines, lineDirections, stationNos)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (object : Consumer<CommonResult<ArrayList<BusArrivalResult>>>{
                override fun accept(t: CommonResult<ArrayList<BusArrivalResult>>?) {
                    // A null body, a non-200 code or a null result all count as failure: observers
                    // get -1 and an empty list, replacing any earlier arrivals.
                    if (t == null || t.code != 200 || t.result == null) {
                        mErrorCodeLiveData.postValue(-1)
                        mLineStationsData.postValue(ArrayList())
                        return
                    }

                    mLineStationsData.postValue(t.result)
                    mErrorCodeLiveData.postValue(t.code)
                    mDismissProgressLiveData.postValue(null)
                }
            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    val message = t?.message
                    if (message != null) {
                        LogManager.e("searchLineStations", message)
                    }
                    mErrorCodeLiveData.postValue(-1)
                    mLineStationsData.postValue(ArrayList())
                    mDismissProgressLiveData.postValue(null)
                }
            })
    }

    /**
     * 查询后台Ip、端口服务
     */
    fun searchIpAndPort(){
        mHistoryDisposable = HttpApi.getInstance().create()
            .searchIpAndPort()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t ->
                mServerLiveData.postValue(t.result)
                // The result was already posted above before this check, so observers receive it
                // even from a non-200 reply.
                val result = t.result
                if (t.code != 200 || result == null) return@Consumer
                val baseUrl = String.format("http://%s:%s/", result?.Ip, result?.Port)
                HttpApi.baseUrl = baseUrl
            }, Consumer {
                LogManager.e("searchIpAndPort", it.message ?: "null")
            })
    }

    fun searchCityList(){
        // Progress is shown before the request, and each of the three outcomes below posts
        // mDismissProgressLiveData, so the indicator is closed on every path.
        mShowProgressLiveData.postValue(null)
        mHistoryDisposable = HttpApi.getInstance().create()
            .searchCityList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CommonResult<List<CityEntity>>>{
                override fun accept(t: CommonResult<List<CityEntity>>?) {
                    if (t == null || t.code != 200 || t.result == null) {
                        mErrorCodeLiveData.postValue(-1)
                        mCityListLiveData.postValue(ArrayList())
                        mDismissProgressLiveData.postValue(null)
                        return
                    }
                    mCityListLiveData.postValue(t.result)
                    mErrorCodeLiveData.postValue(t.code)
                    mDismissProgressLiveData.postValue(null)
                    LogManager.d("searchCityList", t.toString())
                }
            }, Consumer {
                val message = it.message?:"null"
                LogManager.e("searchCityList", message)
                mDismissProgressLiveData.postValue(null)
                mCityListLiveData.postValue(ArrayList())
                mErrorCodeLiveData.postValue(-1)
            })
    }

    /**
     * 定时刷新历史上的线路站点
     */
    fun regularRefreshLineStationsNewestState(lineNos : Array<Int>,
                                              lineDirections : Array<Int>,
                                              stationNos : Array<Int>) : Job {
        // Each pass starts a request and then suspends 30000 ms, refreshing arrivals every 30
        // seconds; the request runs on the Rx io scheduler, so a slow reply does not hold up the
        // next pass.
        return mIoScope.launch {
            val name = Thread.currentThread().name
            LogManager.d(name)
            while (isActive){
                searchLineStations(lineNos, lineDirections, stationNos)
                delay(30000)
            }
        }
    }

    private fun dispose(){
        if (mHistoryDisposable != null) mHistoryDisposable!!.dispose()
    }

    fun recycle(){
        dispose()
    }

    companion object {
        private val TAG = HistoryViewModel::class.java.simpleName
    }
}
