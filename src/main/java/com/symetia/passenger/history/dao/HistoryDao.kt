/*
 * Keeps two capped history lists in the local database through the app's DaoSession: viewed bus
 * lines (LineMsg, keyed by city and line number) and searches (SearchHistory, keyed by name). Each
 * update first deletes rows with the same key, or, if 20 or more are stored, the key of the first
 * row loaded, then inserts the new entry.
 */
package com.symetia.passenger.history.dao

import com.symetia.passenger.app.PassengerApp
import com.symetia.passenger.dao.DaoSession
import com.symetia.passenger.dao.LineMsgDao
import com.symetia.passenger.dao.SearchHistoryDao
import com.symetia.passenger.history.entity.LineMsg
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.utils.LogManager

class HistoryDao private constructor(){

    /**
     * Fetched from PassengerApp when the instance is built; every read and write below goes
     * through this session.
     */
    private var mDaoSession : DaoSession = PassengerApp.getInstance().getDaoSession()

    private fun insertHistoryRecord(lineMsg : LineMsg){
        mDaoSession.lineMsgDao.insert(lineMsg)
    }

    /**
     * Deletes every row whose line number and city match, not only the given object, so duplicate
     * rows for one line are all cleared.
     */
    private fun  deleteHistoryRecord(lineMsg : LineMsg){
        val datas = mDaoSession.lineMsgDao
            .queryBuilder().where(LineMsgDao.Properties.LineNum.eq(lineMsg.lineNum),
                LineMsgDao.Properties.CityId.eq(lineMsg.cityId)).list()
        if (datas.size == 0) return
        for (item in datas){
            mDaoSession.lineMsgDao.delete(item)
        }
    }

    fun deleteAllRecord(){
        mDaoSession.lineMsgDao.deleteAll()
    }

    /**
     * With 20 stored lines and a new one, rows matching allRecord[0] are deleted and the new line
     * inserted, keeping 20; a line already stored is deleted and inserted again instead.
     */
    fun updateHistoryRecord(lineMsg : LineMsg){
        val allRecord = queryAllRecord()
        if (allRecord.isEmpty()){
            insertHistoryRecord(lineMsg)
            return
        }

        val existedLineMsg = isExistedLineMsg(allRecord, lineMsg)
        if (existedLineMsg != null){
            LogManager.e("updateHistoryRecord entity is $existedLineMsg")
            deleteHistoryRecord(existedLineMsg)
        }else if (allRecord.size >= 20){
            deleteHistoryRecord(allRecord[0])
        }
        LogManager.e("updateHistoryRecord entity is ${queryAllRecord().size}")
        queryAllRecord()

        insertHistoryRecord(lineMsg)
    }

    /**
     * Returns the first row with the same city and line number, or null.
     */
    private fun isExistedLineMsg(allRecord : List<LineMsg>, lineMsg: LineMsg) : LineMsg?{
        allRecord.forEach { item ->
            if (item.cityId == lineMsg.cityId && item.lineNum == lineMsg.lineNum) {
                return item
            }
        }
        return null
    }

    /**
     * 查询数据库历史记录
     */
    fun queryAllRecord() : List<LineMsg>{
        val lineMsgs = mDaoSession.lineMsgDao.loadAll()
        return lineMsgs
    }

    fun updateSearchHistory(history : SearchHistory){
        val searchHistories = mDaoSession.searchHistoryDao.loadAll()
        if (searchHistories.size == 0){
            mDaoSession.searchHistoryDao.insert(history)
            return
        }

        // isExistedSearchHistory runs first and deletes same-name rows as a side effect, so a
        // repeated search never causes eviction; searchHistories was loaded before that delete and
        // still counts them.
        if (!isExistedSearchHistory(history) && searchHistories.size >= 20){
            mDaoSession.searchHistoryDao.delete(searchHistories[0])
        }
        mDaoSession.searchHistoryDao.insert(history)
    }

    private fun isExistedSearchHistory(history : SearchHistory) : Boolean{
        val results = mDaoSession.searchHistoryDao.queryBuilder()
            .where(SearchHistoryDao.Properties.Name.eq(history.name)).list()
        if (results.size > 0){
            results.forEach {
                mDaoSession.searchHistoryDao.delete(it)
            }
            return true
        }
        return false
    }

    companion object{
        var  mHistoryDao : HistoryDao? = null
        /**
         * Returns mHistoryDao when set, otherwise a newly constructed HistoryDao.
         */
        fun getInstance() : HistoryDao{
           return mHistoryDao?:HistoryDao()
        }
    }
}
