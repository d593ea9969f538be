/*
 * Lets the user pick a place, either from stored search history or from live address search
 * results, and returns it to the caller as name, longitude and latitude extras with RESULT_OK.
 * Text in the search field drives the flow: an empty field asks the SearchViewModel for history, a
 * non-empty one asks it for results, and the two LiveData observers set up in doBusiness fill the
 * matching list. Picking an entry also saves it as a history record through the view model before
 * the activity finishes. Each adapter is created on its first data and only refilled after that.
 */
package com.symetia.passenger.search.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ListViewUtils
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.search.adapter.SearchAddressAdapter
import com.symetia.passenger.search.adapter.SearchHistoryAdapter
import com.symetia.passenger.search.entity.AddressEntity
import com.symetia.passenger.search.viewmodel.SearchViewModel
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.StringUtil
import com.symetia.passenger.view.CommonDialog
import kotlinx.android.synthetic.main.activity_search_detail_location.*

class SearchLocationActivity : BaseActivity(), TextWatcher {

    private var mSearchViewModel: SearchViewModel? = null

    private var mSearchHistoryAdapter: SearchHistoryAdapter? = null
    private var mSearchAddressAdapter: SearchAddressAdapter? = null


    private val mSearchAddreList = ArrayList<AddressEntity>()



    // Runs after every edit, including the clear done by deleteSearchKey, so emptying the field
    // switches back to the history panel and reloads it.
    override fun afterTextChanged(s: Editable?) {
        LogManager.d(TAG,"afterTextChanged")
        val searchWord = s.toString()
        val isEmpty = StringUtil.isEmpty(searchWord)
        iv_search_delete.visibility = if (isEmpty) View.GONE else View.VISIBLE
        if (isEmpty) {
            mSearchViewModel?.searchHistoryRecord()
        } else {
            mSearchViewModel?.searchResult(searchWord)
        }
        setSearchViewVisibility(isEmpty)
    }


    // The history and result panels are mutually exclusive: true shows only history, false shows
    // only results.
    private fun setSearchViewVisibility(isShowSearchHistory: Boolean) {
        view_search_history.visibility = if (isShowSearchHistory) View.VISIBLE else View.GONE
        view_search_result.visibility = if (isShowSearchHistory) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        LogManager.d(TAG,"beforeTextChanged")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        LogManager.d(TAG,"onTextChanged")
    }

    override fun bindLayout(): Int {
        return R.layout.activity_search_detail_location
    }

    override fun initViews() {
        et_search_view.addTextChangedListener(this)

        val extras = intent.extras
        et_search_view.hint = extras?.getString("hint")

        btn_search_cancel.setOnClickListener { searchCancel() }

        iv_search_delete.setOnClickListener { deleteSearchKey() }

        text_my_location.setOnClickListener { onMyLocationClicked() }
    }

    override fun doBusiness(context: Context) {
        // The observers are attached before searchHistoryRecord is called, so the first history
        // load is delivered to them.
        mSearchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mSearchViewModel?.mSearchHistoryLiveData?.observe(this, Observer { searchHistories ->
            var searchHisList: ArrayList<SearchHistory> = arrayListOf()
            searchHistories?.forEach{
                // Records with searchType 0 are left out; only records of other types are listed.
                if (it.searchType != 0){ searchHisList.add(it)}
            }
            // With two or more records the order is flipped, so the list shows them in reverse of
            // the order the view model delivered.
            if (searchHisList.isNotEmpty() && searchHisList.size != 1){
                searchHisList =  searchHisList.asReversed().toList() as ArrayList<SearchHistory>
            }
            setSearchHistoryAdapter(searchHisList)
        })
        mSearchViewModel?.searchHistoryRecord()
        mSearchViewModel?.mSearchAddressData?.observe(this, Observer { addressEntities ->
            if(addressEntities!=null) afterSearchAddress(addressEntities)
        })
    }


    fun searchCancel() {
        finish()
    }

    fun deleteSearchKey() {
        iv_search_delete.visibility = View.GONE
        et_search_view.setText("")
    }

    /**
     * 选择我的位置
     */
    fun onMyLocationClicked() {
        val intent = Intent()
        intent.putExtra("name", getString(R.string.plan_list_my_location))
        // Both coordinates are -1.0 rather than a real position, so the caller receives this pair
        // with the my-location label as the name.
        intent.putExtra("longitude", -1.0)
        intent.putExtra("latitude", -1.0)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * 搜索地点
     */
    private fun afterSearchAddress(searchAddressList:ArrayList<AddressEntity>){
        var isEmpty = false
        if (searchAddressList.size == 0 ) {
            isEmpty = true
        }
        search_result_no_data.visibility = if (isEmpty) View.VISIBLE else View.GONE
        lv_search_result_address.visibility = if (isEmpty) View.GONE else View.VISIBLE
        // The no-data text always gets the current search word, even when results exist and the
        // view stays hidden.
        search_result_no_data.setNoTextView(
            String.format(getString(R.string.search_detail_none_result),
                et_search_view.text.toString())
        )
        // On an empty result the adapter keeps its previous data, hidden, and only the no-data
        // view with the search word is shown.
        if(isEmpty) return
        setSearchAddressAdapter(searchAddressList)
        ListViewUtils.setListViewHeightBasedOnChildren(lv_search_result_address)
    }



    /**
     * 设置搜索历史
     */
    private fun setSearchHistoryAdapter(searchHistoryList: ArrayList<SearchHistory>) {
        if (!searchHistoryList.isEmpty()) {
            // A blank SearchHistory is appended after the real records; an empty list stays empty,
            // so only the no-data view shows.
            searchHistoryList.add(SearchHistory())
        }
        if (mSearchHistoryAdapter == null) {
            mSearchHistoryAdapter =
                SearchHistoryAdapter(this, searchHistoryList)
            lv_search_history.adapter = mSearchHistoryAdapter
        } else {
            mSearchHistoryAdapter?.setDatas(searchHistoryList)
        }
        // The listener is replaced on every update, so a click position indexes the list just
        // passed in, including the trailing blank entry.
        lv_search_history.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val history = searchHistoryList[position]
                // An entry of type 0 with lineCode -1, or of type 1 with an empty name, opens the
                // clear-history dialog instead of being returned as a place.
                if (history.searchType == 0 && history.lineCode == -1 ||
                    history.searchType == 1 && StringUtil.isEmpty(history.name)){
                    createSelectedDialog()
                    return@OnItemClickListener
                }
                // The chosen place is saved again as a type 1 history record for the current city,
                // keeping its name, detail and coordinates.
                mSearchViewModel?.updateSearchHistory(
                    SearchHistory(
                        Constant.cityId,
                        1,
                        history.name,
                        history.detail,
                        -1,
                        1,
                        history.lat,
                        history.lng
                    )
                )
                val intent = Intent()
                intent.putExtra("name", history.name)
                intent.putExtra("longitude", history.lng)
                intent.putExtra("latitude", history.lat)
                setResult(RESULT_OK, intent)
                finish()
            }
        val isEmpty = searchHistoryList.isEmpty()
        search_no_data.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun createSelectedDialog() {
        val title = getString(R.string.dialog_clear_history_tip)
        val commonDialog = CommonDialog.getInstance(title)
        commonDialog.setOnDialogListener(object :
            CommonDialog.OnDialogListener {
            override fun onRightListener() {
                // Confirming asks the view model to clear all address history; the left button
                // does nothing.
                mSearchViewModel?.clearAllAddressHistory()
            }
            override fun onLeftListener() {
            }
        })
        commonDialog.show(supportFragmentManager, TAG)
    }


    private fun setSearchAddressAdapter(
        addressList: List<AddressEntity>
    ) {
        if (mSearchAddressAdapter == null) {
            mSearchAddressAdapter = SearchAddressAdapter(this, addressList)
            lv_search_result_address.adapter = mSearchAddressAdapter
        } else {
            mSearchAddressAdapter?.let {
                resetAdapter(lv_search_result_address, it, addressList)
            }
        }

        // As with history, the listener is reset on each update, so the clicked position maps into
        // this addressList.
        lv_search_result_address.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val entity = addressList[position]
                // The record has the same shape as the one saved on a history click: type 1,
                // current city, with the result's address as its name.
                mSearchViewModel?.updateSearchHistory(
                    SearchHistory(
                        Constant.cityId,
                        1,
                        entity.address,
                        entity.detailAddress, -1,
                        1,
                        entity.lat,
                        entity.lng
                    )
                )
                intent.putExtra("name", entity.address)
                intent.putExtra("longitude", entity.lng)
                intent.putExtra("latitude", entity.lat)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
    }

    // Refills an existing adapter and then recomputes the list view's height from its children
    // with ListViewUtils.
    private fun <T> resetAdapter(listView: ListView, commonAdapter: CommonAdapter<T>, list: List<T>) {
        commonAdapter.setDatas(list)
        ListViewUtils.setListViewHeightBasedOnChildren(listView)
    }

    companion object {
        private val TAG = SearchLocationActivity::class.java.simpleName
    }
}
