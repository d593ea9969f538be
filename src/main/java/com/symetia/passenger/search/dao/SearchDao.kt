/*
 * Wraps the SearchHistory table of the app's DaoSession, offering bulk and single deletes, load,
 * insert and a purge of records by name. Each method queries the session fetched when the object
 * is built and runs on the caller's thread.
 */
package com.symetia.passenger.search.dao

import com.symetia.passenger.app.PassengerApp
import com.symetia.passenger.dao.DaoSession
import com.symetia.passenger.dao.SearchHistoryDao
import com.symetia.passenger.history.entity.SearchHistory

class SearchDao private constructor() {
    private var mDaoSession: DaoSession = PassengerApp.getInstance().getDaoSession()

    fun deleteAll() {
        mDaoSession.searchHistoryDao.deleteAll()
    }

    fun deleteAllAddressHistory(){
        // Only records with searchType 1 are collected and then removed in one transaction;
        // records of other types stay.
        val list =  mDaoSession.searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.SearchType.eq(1)).list()
        mDaoSession.searchHistoryDao.deleteInTx(list)
    }

    fun loadAll(): List<SearchHistory> {
        return mDaoSession.searchHistoryDao.loadAll()
    }

    fun delete(history: SearchHistory) {
        mDaoSession.searchHistoryDao.delete(history)
    }

    fun insert(history: SearchHistory) {
        mDaoSession.searchHistoryDao.insert(history)
    }

    /**
     * Removes every record sharing the given name and returns true if at least one existed, so a
     * later insert of that name leaves a single record.
     */
    fun isExistedSearchHistory(history: SearchHistory): Boolean {
        //判断是否有相同标识的历史记录,存在就删除原有的
        val searchHistoryList = mDaoSession.searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.Name.eq(history.name)).list()
        if (searchHistoryList.size > 0) {
            for (searchHistoryDelete in searchHistoryList) {
                mDaoSession.searchHistoryDao.delete(searchHistoryDelete)
            }
            return true
        }
        return false
    }

    companion object {
        var searchDaoDao: SearchDao? = null
        val instance: SearchDao
            get() {
                return searchDaoDao ?: SearchDao()
            }
    }

}
