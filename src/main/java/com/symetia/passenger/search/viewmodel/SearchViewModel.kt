/*
 * Exposes search history, line results, address results and an error code to the UI through
 * LiveData. History reads and deletions run through SearchDao on the IO scheduler and are
 * delivered on the main thread. A keyword search sends two independent HttpApi requests whose
 * results go to the line and address LiveData, and both requests write mErrorCodeLiveData. Failed
 * loads and searches post an empty list together with -1, so observers get a list rather than
 * nothing.
 */
package com.symetia.passenger.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.symetia.passenger.history.entity.LineEntity
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.network.HttpApi
import com.symetia.passenger.search.dao.SearchDao
import com.symetia.passenger.search.entity.AddressEntity
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LogManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 搜索页面的ViewModel，负责提供搜索页面所需要的数据
 */
class SearchViewModel : ViewModel() {

    /**
     * Every history read and write in this class goes through this one SearchDao instance.
     */
    private var searchDao: SearchDao = SearchDao.instance

    // 查询到的搜索记录
    val mSearchHistoryLiveData = MutableLiveData<ArrayList<SearchHistory>>()

    // 查询到的线路数据
    val mSearchLinesData = MutableLiveData<ArrayList<LineEntity>>()

    // 查询到的地址数据
    val mSearchAddressData = MutableLiveData<ArrayList<AddressEntity>>()

    // 查询结果码，查询异常时为-1
    val mErrorCodeLiveData = MutableLiveData<Int>()

    /**
     * Reassigned by the history load and by both keyword searches, so it holds whichever
     * subscription was started last.
     */
    private var mSearchHistoryDisposable: Disposable? = null
    /**
     * Reassigned by both clear methods.
     */
    private var mClearHistoryDisposable: Disposable? = null

    /**
     * 查询历史搜索记录
     */
    fun searchHistoryRecord() {
        // fromCallable defers the database read until subscription, so it runs on the IO thread
        // rather than the caller's thread.
        mSearchHistoryDisposable =
            Observable.fromCallable { loadSearchHistoryList() }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mSearchHistoryLiveData.postValue(it)
                }, {
                    // A throwable with no message is logged as the literal text "null".
                    LogManager.e("searchHistoryRecord", it.localizedMessage ?: "null")
                    mErrorCodeLiveData.postValue(-1)
                    mSearchHistoryLiveData.postValue(ArrayList())
                })
    }

    /**
     * 搜索关键字，同时搜索线路和地址信息
     */
    fun searchResult(keyWord: String) {
        // The two requests finish in no fixed order, so the last value in mErrorCodeLiveData comes
        // from whichever finishes later: a 200 for lines followed by a failed address call leaves
        // -1, and the reverse order leaves 200.
        searchLinesByKeyWord(keyWord)
        searchAddressesByKeyWord(keyWord)
    }

    /**
     * 通过关键字搜索线路
     */
    private fun searchLinesByKeyWord(keyWord: String) {
        mSearchHistoryDisposable = HttpApi.getInstance().create()
            .searchLines(Constant.cityId, keyWord).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A 200 response with a null result is treated the same as a non-200 code or a
                // missing response.
                if (it == null || it.code != 200 || it.result == null) {
                    mErrorCodeLiveData.postValue(-1)
                    mSearchLinesData.postValue(ArrayList())
                    return@subscribe
                }
                // The list is posted before the code, which is always 200 at this point.
                mSearchLinesData.postValue(it.result as ArrayList<LineEntity>)
                mErrorCodeLiveData.postValue(it.code)
            }, {
                LogManager.e("searchLinesByKeyWord", it.localizedMessage ?: "null")
                mSearchLinesData.postValue(ArrayList())
                mErrorCodeLiveData.postValue(-1)
            })
    }

    /**
     * 通过关键字搜索地址
     */
    private fun searchAddressesByKeyWord(keyWord: String) {
        mSearchHistoryDisposable = HttpApi.getInstance().create()
            .searchAddress(Constant.cityId, keyWord).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Same failure rule as the line search: anything other than a 200 with a non-null
                // result posts -1 and an empty list.
                if (it == null || it.code != 200 || it.result == null) {
                    mErrorCodeLiveData.postValue(-1)
                    mSearchAddressData.postValue(ArrayList())
                    return@subscribe
                }
                mSearchAddressData.postValue(it.result as ArrayList<AddressEntity>)
                mErrorCodeLiveData.postValue(it.code)
            }, {
                LogManager.e("searchAddressesByKeyWord", it.localizedMessage ?: "null")
                mSearchAddressData.postValue(ArrayList())
                mErrorCodeLiveData.postValue(-1)
            })
    }

    /**
     * 清除所有搜索历史记录
     */
    fun clearAllHisRecord() {
        // On success the history LiveData is set to an empty list without reading the database
        // again. On failure the error is only logged and no LiveData changes.
        mClearHistoryDisposable =
            Observable.fromCallable { searchDao.deleteAll() }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    mSearchHistoryLiveData.postValue(ArrayList())
                }, {
                    LogManager.e("clearAllHisRecord", it.localizedMessage ?: "null")
                })
    }

    /**
     * 仅删除地址搜索历史记录
     */
    fun clearAllAddressHistory() {
        // Deleting and reloading happen in the same callable, so the posted list holds only the
        // history entries that remain after address entries are removed.
        mClearHistoryDisposable =
            Observable.fromCallable { searchDao.deleteAllAddressHistory(); loadSearchHistoryList() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    mSearchHistoryLiveData.postValue(it)
                }, {
                    LogManager.e("clearAllHisRecord", it.localizedMessage ?: "null")
                })
    }

    /**
     * 加载搜索历史记录
     */
    private fun loadSearchHistoryList(): ArrayList<SearchHistory> {
        // The DAO result is copied into a new ArrayList because the LiveData holds ArrayList.
        val list = ArrayList<SearchHistory>()
        list.addAll(searchDao.loadAll())
        return list
    }

    /**
     * 更新搜索历史记录
     */
    fun updateSearchHistory(history: SearchHistory) {
        // Runs synchronously on the caller's thread. When the entry is new and 20 or more entries
        // exist, list[0] is removed first. For example, 20 entries plus one unseen entry gives 20
        // - 1 + 1 = 20. Which entry is list[0] depends on the order loadAll returns.
        val list = searchDao.loadAll()
        if (list.isEmpty()) {
            searchDao.insert(history)
        } else {
            if (searchDao.isExistedSearchHistory(history).not()) {
                if (list.size >= 20) {
                    val deleteHistory = list[0]
                    searchDao.delete(deleteHistory)
                }
            }
            searchDao.insert(history)
        }
    }

    /**
     * Disposes only the subscription currently held in mSearchHistoryDisposable. A null field is
     * skipped.
     */
    fun dispose() {
        mSearchHistoryDisposable?.dispose()
    }
}
