/*
 * Runs the search screen, where the typed text decides between showing saved search history and
 * running a combined line-and-address search through SearchViewModel. Two LiveData observers
 * receive the line results and the address results separately. mCompletedTask counts their
 * arrivals, and only once both are in does the screen render at most three rows per section, plus
 * a blank placeholder row when there are more. Tapping a placeholder expands that section to its
 * stored results, capped at 20. Tapping a line opens LineDetailActivity, and tapping an address
 * records it in history and opens PlanListActivity. The history list ends with a blank entry whose
 * tap asks for confirmation before clearing all history.
 */
package com.symetia.passenger.search.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ListViewUtils
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.history.entity.LineEntity
import com.symetia.passenger.history.entity.SearchHistory
import com.symetia.passenger.history.viewmodel.HistoryViewModel
import com.symetia.passenger.line_detail.FragmentMessageDialog
import com.symetia.passenger.line_detail.LineDetailActivity
import com.symetia.passenger.plan.PlanListActivity
import com.symetia.passenger.search.adapter.SearchAddressAdapter
import com.symetia.passenger.search.adapter.SearchHistoryAdapter
import com.symetia.passenger.search.adapter.SearchLineAdapter
import com.symetia.passenger.search.entity.AddressEntity
import com.symetia.passenger.search.viewmodel.SearchViewModel
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.SoftKeyboardUtil
import com.symetia.passenger.utils.StringUtil
import com.symetia.passenger.view.CommonDialog
import com.symetia.passenger.view.NoDataView
import com.symetia.passenger.view.XListView

/**
 * 搜索，包含搜索路线和地址
 */
class SearchActivity : BaseActivity(), TextWatcher, CommonDialog.OnDialogListener {

    /**
     * 搜索输入变化
     */
    override fun afterTextChanged(s: Editable?) {
        // Every edit lands here, including the setText("") in deleteSearchKey, so clearing the box
        // sends the screen back to history mode.
        LogManager.d(TAG, "afterTextChanged")
        searchDataByInput(s.toString())
    }

    /**
     * Only logs; all search work is driven from afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        LogManager.d(TAG, "beforeTextChanged")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        LogManager.d(TAG, "onTextChanged")
    }

    /**
     * Stays null until initSearchViewModel runs, so every use goes through ?. and does nothing
     * before then.
     */
    private var mSearchViewModel: SearchViewModel? = null

    private var mHistoryViewModel: HistoryViewModel? = null

    //记录线路和地址查询结果，全部查询完后对结果进行处理
    private var mCompletedTask = 1

    //搜索记录
    private var mSearchHisAdapter: SearchHistoryAdapter? = null
    //搜索线路
    private var mSearchLineAdapter: SearchLineAdapter? = null
    /**
     * Holds the latest line results, capped at 20; the placeholder row's tap shows this whole list
     * instead of the first three.
     */
    private val mSearchLineList = ArrayList<LineEntity>()

    //搜索地址
    private var mSearchAddressAdapter: SearchAddressAdapter? = null
    /**
     * Same role as mSearchLineList for address results, also capped at 20.
     */
    private val mSearchAddressList = ArrayList<AddressEntity>()

    //显示等待loading框
    private var messageDialog: FragmentMessageDialog? = null

    /**
     * 根据输入的数据变化，查询数据
     */
    private fun searchDataByInput(inputStr: String) {
        // Empty input reloads history and hides the delete icon; any other text starts a new
        // line-and-address search and shows the icon.
        val isEmpty = StringUtil.isEmpty(inputStr)
        this.findViewById<ImageView>(R.id.iv_search_delete).visibility = if (isEmpty) View.GONE else View.VISIBLE
        if (isEmpty) {
            mSearchViewModel?.searchHistoryRecord()
        } else {
            mSearchViewModel?.searchResult(inputStr)
        }
        setSearchViewVisibility(isEmpty)
    }

    /**
     * 切换搜索记录和搜索结果的显示
     */
    private fun setSearchViewVisibility(isShowSearchHistory: Boolean) {
        // The history panel and the result panel are mutually exclusive: exactly one of them is
        // visible.
        this.findViewById<View>(R.id.view_search_history).visibility = if (isShowSearchHistory) View.VISIBLE else View.GONE
        this.findViewById<View>(R.id.view_search_result).visibility = if (!isShowSearchHistory) View.VISIBLE else View.GONE
    }

    override fun bindLayout(): Int {
        return R.layout.activity_search_detail
    }

    override fun initViews() {
        // The activity is its own TextWatcher, which is why the three TextWatcher callbacks are
        // implemented above.
        this.findViewById<EditText>(R.id.et_search_view).addTextChangedListener(this)

        // Pull-to-refresh is switched off; results only change when the input changes.
        this.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = false

        //设置loading框的加载文字
        messageDialog = FragmentMessageDialog.getInstance(getString(R.string.plan_list_loading))

        this.findViewById<Button>(R.id.btn_search_cancel).setOnClickListener {
            searchCancel()
        }

        this.findViewById<ImageView>(R.id.iv_search_delete).setOnClickListener {
            deleteSearchKey()
        }
    }

    override fun doBusiness(context: Context) {
        initSearchViewModel()
    }

    /**
     * 取消搜索
     */
    private fun searchCancel() {
        finishThis()
    }

    /**
     * 删除输入框中的内容
     */
    private fun deleteSearchKey() {
        this.findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
        this.findViewById<EditText>(R.id.et_search_view).setText("")
    }

    private fun initSearchViewModel() {
        // Both view models come from this activity's ViewModelProvider, so they are scoped to this
        // activity.
        mSearchViewModel = ViewModelProviders.of(this@SearchActivity).get(SearchViewModel::class.java)
        mHistoryViewModel = ViewModelProviders.of(this@SearchActivity).get(HistoryViewModel::class.java)
        // A list of two or more entries is shown in reverse of the order the view model delivers,
        // while empty and single-entry lists are passed through unchanged.
        mSearchViewModel?.mSearchHistoryLiveData?.observe(this, Observer {
            if (it != null) {
                var searchList = it
                if (searchList.isNotEmpty() && searchList.size != 1) {
                    searchList = searchList.asReversed().toList() as ArrayList<SearchHistory>
                }
                setSearchHistoryAdapter(searchList)
            }
        })

        // Loads history once at start-up so the screen is filled before anything is typed.
        mSearchViewModel?.searchHistoryRecord()

        // Line and address results arrive on separate LiveData, and dealSearchResult waits for one
        // of each before rendering.
        mSearchViewModel?.mSearchLinesData?.observe(this, Observer {
            afterSearchLine(it)
        })

        mSearchViewModel?.mSearchAddressData?.observe(this, Observer {
            afterSearchAddress(it)
        })
    }

    /**
     * Clearing first keeps an earlier query's results from mixing in. A null result leaves the
     * list empty and does not call dealSearchResult, so it does not count as an arrival.
     */
    private fun afterSearchLine(searchLineList: ArrayList<LineEntity>?) {
        mSearchLineList.clear()

        searchLineList?.let {
            // Caps the stored results at 20: for example, 35 lines keep indices 0 to 19, and 12
            // lines are all kept.
            mSearchLineList.addAll(if (it.size > 20) it.subList(0, 20) else it)
            dealSearchResult()
        }
    }

    private fun afterSearchAddress(searchAddressList: ArrayList<AddressEntity>?) {
        mSearchAddressList.clear()

        searchAddressList?.let {
            // Same 20-item cap as for lines; the subList view is copied into mSearchAddressList by
            // addAll.
            mSearchAddressList.addAll(if (it.size > 20) it.subList(0, 20) else it)
            dealSearchResult()
        }
    }

    /**
     * The counter starts at 1. The first result of a query raises it to 2 and returns; the second
     * finds 2, which is not below ALL_TASK, resets it to 1 and renders. The pairing therefore
     * relies on each query delivering both a line result and an address result.
     */
    private fun dealSearchResult() {
        //全部查询结果结束之后，处理查询结果
        if (mCompletedTask < ALL_TASK) {
            mCompletedTask++
            return
        }
        mCompletedTask = 1

        //最终结果，有更多的就在list中添加一个空的对象
        val finalSearchLineList = getNewestLineList()
        // Each section is trimmed to three rows plus an optional placeholder before the adapters
        // are set.
        val finalSearchAddressList = getNewestAddressList()

        //设置线路搜索结果
        setSearchResultAdapter(finalSearchLineList, finalSearchAddressList)
    }

    /**
     * 获得地址信息列表，最多返回4个，如果大于3个多的话在末尾添加一个空的
     */
    private fun getNewestAddressList(): ArrayList<AddressEntity> {
        // With 5 stored addresses this returns the first 3 plus a blank AddressEntity, 4 rows in
        // all; with 3 or fewer it returns them unchanged and adds no blank.
        val finalSearchAddressList = ArrayList<AddressEntity>()

        val tempList = ArrayList<AddressEntity>()
        tempList.addAll(if (mSearchAddressList.size > 3) mSearchAddressList.subList(0, 3) else mSearchAddressList)
        finalSearchAddressList.addAll(tempList)

        if (mSearchAddressList.size > 3) {
            finalSearchAddressList.add(AddressEntity())
        }

        return finalSearchAddressList
    }

    /**
     * 获得线路信息列表，最多返回4个，如果大于3个多的话在末尾添加一个空的
     */
    private fun getNewestLineList(): ArrayList<LineEntity> {
        // Works like getNewestAddressList, for lines: 7 stored lines give 3 lines plus a blank
        // LineEntity, and 2 give just those 2.
        val finalSearchLineList = ArrayList<LineEntity>()

        val tempLineList = ArrayList<LineEntity>()
        tempLineList.addAll(if (mSearchLineList.size > 3) mSearchLineList.subList(0, 3) else mSearchLineList)
        finalSearchLineList.addAll(tempLineList)

        if (mSearchLineList.size > 3) {
            // The line click handler treats a row with lineCode -1 as this placeholder.
            finalSearchLineList.add(LineEntity())
        }
        return finalSearchLineList
    }


    /**
     * 显示loading对话框
     */
    private fun showMessageDialog() {
        // isAdded keeps the same fragment instance from being shown twice while it is already
        // attached.
        messageDialog?.let { dialog ->
            //已经添加过了，就不再显示
            if (!dialog.isAdded) {
                dialog.show(supportFragmentManager, "dialog")
            }
        }
    }

    /**
     * 销毁loading对话框
     */
    private fun dismissMessageDialog() {
        // Dismisses only while the fragment is attached.
        messageDialog?.let { dialog ->
            if (dialog.isAdded) {
                dialog.dismiss()
            }
        }
    }

    /**
     * 生成最终的线路和地址最终搜索结果，每个种类最多只会有三条数据
     */
    private fun <T> createFinalSearchResult(resultList: ArrayList<T>): ArrayList<T> {
        // Copies at most the first three items into a new list, e.g. 5 items give items 0 to 2.
        val returnList = ArrayList<T>()
        val tempList = if (resultList.size > 3) resultList.subList(0, 3) else resultList
        returnList.addAll(tempList)
        return returnList
    }

    /**
     * 搜索历史记录的适配器，需要考虑删除按钮的显示，所以显示的时候需要把数据集合进行处理
     */
    private fun setSearchHistoryAdapter(searchHistoryList: ArrayList<SearchHistory>?) {
        // A null list and an empty list both count as no history, showing the empty view and
        // hiding the list.
        val isNoHistory = searchHistoryList == null || searchHistoryList.isEmpty()

        this.findViewById<ListView>(R.id.lv_search_history).visibility = if (isNoHistory) View.GONE else View.VISIBLE

        //空界面
        this.findViewById<NoDataView>(R.id.search_no_data).visibility = if (isNoHistory) View.VISIBLE else View.GONE

        //末尾添加一个空条目，用来清空全部搜索记录
        searchHistoryList?.add(SearchHistory())

        // The adapter is created once and bound to the list. Later refreshes only swap its data,
        // and a null list leaves the existing adapter untouched.
        if (mSearchHisAdapter == null) {
            mSearchHisAdapter = searchHistoryList?.let { SearchHistoryAdapter(this, it) }
            this.findViewById<ListView>(R.id.lv_search_history).adapter = mSearchHisAdapter
        } else if (searchHistoryList != null) {
            mSearchHisAdapter?.setDatas(searchHistoryList)
        }
        // The listener is set again on every refresh so it reads the current list, whose positions
        // include the trailing blank entry.
        this.findViewById<ListView>(R.id.lv_search_history).setOnItemClickListener { _, _, i, _ ->
            searchHistoryList?.let {
                val searchHistory = it[i]
                // An entry counts as the trailing blank one when it is type 0 with lineCode -1, or
                // type 1 with an empty name; tapping it opens the clear-history confirmation
                // instead of navigating.
                if (searchHistory != null) {
                    //第一：删除条目
                    if ((searchHistory.searchType == 0 && searchHistory.lineCode == -1)
                        || (searchHistory.searchType == 1 && StringUtil.isEmpty(searchHistory.name))) {
                        //创建弹出框
                        createSelectedDialog()
                        return@setOnItemClickListener
                    }
                    //第二：线路查询
                    if (searchHistory.searchType == 0) {
                        // A type 0 entry reopens the line using its saved code, name and
                        // direction.
                        val bundle = Bundle()
                        bundle.putInt(Constant.PARAM_LINE_DETAIL_ID, searchHistory.lineCode)
                        bundle.putString(Constant.PARAM_LINE_DETAIL_NAME, searchHistory.name)
                        bundle.putInt(Constant.PARAM_LINE_DETAIL_DIRECTION, searchHistory.lineDirection)
                        bundle.putBoolean(Constant.PARAM_IS_HISTORY_TO_LINEDETAIL, false)

                        val intent = Intent(this@SearchActivity, LineDetailActivity::class.java)
                        intent.putExtras(bundle)
                        // Request code 0 is shared by every navigation here; onActivityResult only
                        // checks the result code.
                        startActivityForResult(intent, 0)
                    } else {//第三：地址查询
                        //点击后把当前搜索结果记录为第一条，记录到搜索记录中
                        mSearchViewModel?.updateSearchHistory(SearchHistory(
                            Constant.cityId,
                            1,
                            searchHistory.name,
                            searchHistory.detail,
                            -1,
                            1,
                            searchHistory.lat,
                            searchHistory.lng))

                        // A type 1 entry is saved again through updateSearchHistory before the
                        // plan list is opened with its coordinates and name.
                        val bundle = Bundle()
                        bundle.putDouble(Constant.PARAM_PLAN_LIST_LONGITUDE, searchHistory.lng)
                        bundle.putDouble(Constant.PARAM_PLAN_LIST_LATITUDE, searchHistory.lat)
                        bundle.putString(Constant.PARAM_PLAN_LIST_ADDRESS, searchHistory.name)
                        val intent = Intent(this@SearchActivity, PlanListActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 0)
                    }
                }
            }
        }

    }

    /**
     * 弹出清空搜索记录的确认框
     */
    private fun createSelectedDialog() {
        // Confirming on the dialog's right button reaches onRightListener, which clears all
        // history.
        val dialog = CommonDialog.getInstance(getString(R.string.dialog_clear_history_tip))
        dialog.setOnDialogListener(this)
        //创建弹出框
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * 设置搜索结果View的显示
     */
    private fun <T> setSearchResultViewVisible(searchLineResultList: List<T>, searchAddressResultList: List<T>) {
        // Each section header is hidden when its list is empty, so a search with only addresses
        // shows only the address section.
        this.findViewById<View>(R.id.line_constraintLayout).visibility = if (searchLineResultList.isEmpty()) View.GONE else View.VISIBLE
        this.findViewById<View>(R.id.address_constrainLayout).visibility = if (searchAddressResultList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 线路和地址的适配器
     */
    private fun setSearchResultAdapter(searchLineList: List<LineEntity>, searchAddressList: List<AddressEntity>) {
        //没有查询结果，显示空界面
        val isNoResults = searchLineList.isEmpty() && searchAddressList.isEmpty()
        this.findViewById<NoDataView>(R.id.search_result_no_data).visibility = if (isNoResults) View.VISIBLE else View.GONE
        // The no-result text is formatted with the text currently in the search box.
        this.findViewById<NoDataView>(R.id.search_result_no_data).setNoTextView(String.format(getString(R.string.search_detail_none_result), this.findViewById<EditText>(R.id.et_search_view).text.toString()))
        //设置线路和地址View的显示
        setSearchResultViewVisible(searchLineList, searchAddressList)

        // With no rows in either section, the adapters and list heights are left as they were,
        // behind the empty view.
        if (isNoResults) {
            return
        }

        //设置搜索线路的适配器
        setSearchLineAdapter(searchLineList)
        //设置ListView显示高度
        ListViewUtils.setListViewHeightBasedOnChildren(this.findViewById(R.id.lv_search_result_line))

        //设置搜索地址的适配器
        setSearchAddressAdapter(searchAddressList)
        // The height is recalculated after each section's adapter is set, so the list is sized to
        // its current row count.
        ListViewUtils.setListViewHeightBasedOnChildren(this.findViewById(R.id.lv_search_result_address))
    }

    /**
     * 根据搜索结果显示搜索线路的适配器
     */
    private fun setSearchLineAdapter(lineList: List<LineEntity>) {
        // The first call creates and binds the adapter; later calls reuse it through resetAdapter,
        // which replaces its data and recalculates the height.
        if (mSearchLineAdapter == null) {
            mSearchLineAdapter = SearchLineAdapter(this, lineList)
            this.findViewById<ListView>(R.id.lv_search_result_line).adapter = mSearchLineAdapter
        } else {
            this.findViewById<ListView>(R.id.lv_search_result_line)?.let { lv ->
                mSearchLineAdapter?.let {
                    resetAdapter(lv, it, lineList)
                }
            }
        }

        // The listener reads the lineList passed to this call. When the placeholder expands the
        // section, this method runs again with mSearchLineList, so the listener's positions match
        // the expanded rows.
        this.findViewById<ListView>(R.id.lv_search_result_line).setOnItemClickListener { _, _, i, _ ->
            val searchLineEntity = lineList[i]
            //如果是空对象(最后一个空对象)，点击显示全部搜索结果
            if (-1 == searchLineEntity.lineCode) {
                // The expanded list is the capped raw results, which contain no placeholder, so
                // every row in it navigates.
                setSearchLineAdapter(mSearchLineList)
                return@setOnItemClickListener
            }

            //跳转界面
            val bundle = Bundle()
            bundle.putInt(Constant.PARAM_LINE_DETAIL_ID, searchLineEntity.lineCode)
            bundle.putString(Constant.PARAM_LINE_DETAIL_NAME, searchLineEntity.lineName)
            //设置默认的线路方向
            bundle.putInt(Constant.PARAM_LINE_DETAIL_DIRECTION, 1)
            bundle.putBoolean(Constant.PARAM_IS_HISTORY_TO_LINEDETAIL, false)

            val intent = Intent(this@SearchActivity, LineDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * 根据搜索结果显示搜索地址的适配器
     */
    private fun setSearchAddressAdapter(addressList: List<AddressEntity>) {
        // XListView is passed to resetAdapter as a ListView, so it shares the same data-swap and
        // height logic as the line list.
        if (mSearchAddressAdapter == null) {
            mSearchAddressAdapter = SearchAddressAdapter(this, addressList)
            this.findViewById<XListView>(R.id.lv_search_result_address).adapter = mSearchAddressAdapter
        } else {
            this.findViewById<XListView>(R.id.lv_search_result_address)?.let { xlv ->
                mSearchAddressAdapter?.let {
                    resetAdapter(xlv, it, addressList)
                }
            }
        }

        this.findViewById<XListView>(R.id.lv_search_result_address).setOnItemClickListener { _, _, i, _ ->
            val addressEntity = addressList[i]
            //如果是空对象(最后一个空对象)，点击显示全部搜索结果
            if (StringUtil.isEmpty(addressEntity.address)) {
                setSearchAddressAdapter(mSearchAddressList)
                return@setOnItemClickListener
            }
            //第一步，点击后把当前搜索结果记录为第一条，记录到搜索记录中
            mSearchViewModel?.updateSearchHistory(SearchHistory(
                Constant.cityId,
                1,
                addressEntity.address,
                addressEntity.detailAddress,
                -1,
                1,
                addressEntity.lat,
                addressEntity.lng))

            //第二步，跳转界面
            val bundle = Bundle()
            // PlanListActivity receives the tapped address's longitude, latitude and name.
            bundle.putDouble(Constant.PARAM_PLAN_LIST_LONGITUDE, addressEntity.lng)
            bundle.putDouble(Constant.PARAM_PLAN_LIST_LATITUDE, addressEntity.lat)
            bundle.putString(Constant.PARAM_PLAN_LIST_ADDRESS, addressEntity.address)
            val intent = Intent(this@SearchActivity, PlanListActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * After the data changes, the list height is recalculated from its children so the visible
     * area fits the new row count.
     */
    private fun <T> resetAdapter(listView: ListView, commonAdapter: CommonAdapter<T>, list: List<T>) {
        commonAdapter.setDatas(list)
        ListViewUtils.setListViewHeightBasedOnChildren(listView)
    }

    /**
     * The dialog's left button triggers no action in this activity.
     */
    override fun onLeftListener() {
    }

    override fun onRightListener() {
        // History is cleared through the view model; the list refreshes only if
        // mSearchHistoryLiveData emits again.
        mSearchViewModel?.clearAllHisRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose is called on the view model after the activity's own teardown.
        mSearchViewModel?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK leaves the screen as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Text in the box means the results on screen are kept. An empty box reloads history so
        // entries saved by the screen just closed appear.
        val inputStr = this.findViewById<EditText>(R.id.et_search_view).text.toString()
        //不为空，直接显示结果
        if (StringUtil.isNotEmpty(inputStr)) {
            return
        }

        //为空的话，显示搜索记录
        mSearchViewModel?.searchHistoryRecord()
    }

    /**
     * ALL_TASK is the number of results, lines and addresses, that dealSearchResult waits for; the
     * history lookup is not counted.
     */
    companion object {
        //先查询两个任务(历史记录不算在内)
        private const val ALL_TASK = 2

        private val TAG = SearchActivity::class.java.simpleName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A null event gives action 0, which equals ACTION_DOWN, so it is also handled as a back
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action ?: 0 == KeyEvent.ACTION_DOWN) {
            finishThis()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 隐藏软键盘后关闭页面
     */
    private fun finishThis() {
        // The keyboard is hidden using the search field before the activity finishes.
        SoftKeyboardUtil.hideSoftKeyboard(this@SearchActivity.findViewById(R.id.et_search_view))
        this@SearchActivity.finish()
    }
}
