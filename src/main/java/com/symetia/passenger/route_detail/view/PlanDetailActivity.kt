/*
 * Shows the transit plans passed in the launching intent as ViewPager pages, with one dot per plan
 * and a header that summarises the selected plan. A page change, from a swipe or from the slide
 * callbacks, updates mCurrentPlanPosition and posts PlanPageSelected. The @Subscribe handler for
 * that event tells the adapter, posts UpdateTopViewEvent and checks the matching dot, and the
 * header handler then rebuilds the summary. Other events carry line and station requests to
 * LineDetailViewModel, and its LiveData results flow back into the adapter for the current page.
 */
package com.symetia.passenger.route_detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.symetia.passenger.R
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.entity.MsgEvent
import com.symetia.passenger.line_detail.FragmentMessageDialog
import com.symetia.passenger.line_detail.LineDetailViewModel
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.plan.entity.PlanBusLine
import com.symetia.passenger.plan.entity.PlanStep
import com.symetia.passenger.route_detail.adapter.PlanPagerAdapter
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.StringUtil
import com.symetia.passenger.utils.UnitUtils

import kotlinx.android.synthetic.main.activity_route_detail.*
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 路线详情界面Activity
 */
class PlanDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener, OnSlideListener {


    /**
     * Index of the selected plan, used both in mPlanList and in the dot group; it starts from the
     * intent and is kept in step by onPageSelected and the slide callbacks.
     */
    private var mCurrentPlanPosition = 0
    private var mPlanList: ArrayList<Plan>? = null

    private var mStartAddress = ""
    private var mEndAddress = ""
    private var mPlanPagerAdapter: PlanPagerAdapter? = null
    private var messageDialog: FragmentMessageDialog? = null;
    private var mLineDetailViewModel: LineDetailViewModel? = null
    companion object {
        private val TAG = PlanDetailActivity::class.java.simpleName
    }

    override fun bindLayout(): Int {
        return R.layout.activity_route_detail
    }

    /**
     * Moves to the next plan unless already on the last one. With 3 plans, position 2 >= 3 - 1
     * returns. With no list, 0 >= -1 also returns. Setting currentItem leads to onPageSelected,
     * which stores the position again and posts the page event.
     */
    override fun onLeftSlideListener() {
        LogManager.d("onLeftSlideListener thread is ${Thread.currentThread()}")
        if (mCurrentPlanPosition >= (mPlanList?.size ?: 0) - 1) return
        mCurrentPlanPosition++
        vp_route_detail.currentItem = mCurrentPlanPosition
    }

    /**
     * Moves back one plan and stops at the first page.
     */
    override fun onRightSlideListener() {
        LogManager.d("onRightSlideListener thread is ${Thread.currentThread()}")
        if (mCurrentPlanPosition == 0) return
        mCurrentPlanPosition--
        vp_route_detail.currentItem = mCurrentPlanPosition

    }

    override fun initViews() {
        // Reads the plan list, the start and end labels and the opening position from the intent
        // extras.
        val bundle = intent.extras
        mPlanList = bundle?.getSerializable(Constant.PARAM_PLAN_DETAIL) as ArrayList<Plan>?
        mStartAddress = bundle?.getString(Constant.PARAM_PLAN_START).toString()
        mEndAddress = bundle?.getString(Constant.PARAM_PLAN_END).toString()
        mCurrentPlanPosition = bundle?.getInt(Constant.PARAM_PLAN_POSITION, 0) ?: 0
        messageDialog = FragmentMessageDialog.getInstance(getString(R.string.plan_list_loading))
        top_constraintlayout.setOnSlideListener(this@PlanDetailActivity)
        iv_route_detail_back.setOnClickListener {
            backPre()
        }
        tv_route_detail_back.setOnClickListener {
            backPre()
        }
        // With no plans there are no dots and no header event, but the back buttons and slide
        // listener are already wired.
        if (mPlanList.isNullOrEmpty()) return
        mPlanList?.let { addDotViews(it.size) }
        // Fills the header for the plan the user opened, through the same event a page change
        // uses.
        EventBus.getDefault().post(mPlanList?.get(mCurrentPlanPosition)?.let { MsgEvent.UpdateTopViewEvent(it) });
    }

    private fun initViewModel() {
        // Result observers go through mPlanPagerAdapter?., so results that arrive while the
        // adapter is null are dropped.
        mLineDetailViewModel = ViewModelProviders.of(this).get(LineDetailViewModel::class.java)
        // Station lists go to the adapter together with the current page index.
        mLineDetailViewModel?.livedata_stations?.observe(this, Observer {
            if (null!=it)
                mPlanPagerAdapter?.updateStations(it,mCurrentPlanPosition)
        })
        mLineDetailViewModel?.livedata_arrivalInfo_arr?.observe(this, Observer<ArrayList<BusArrivalResult>> {
            // The dialog is dismissed before the empty check, so an empty arrival result still
            // ends the loading state.
            dismissMessageDialog()
            if (null==it || it.isEmpty())
            return@Observer
            LogManager.d("mLineDetailViewModel","mCurrentPlanPosition is $mCurrentPlanPosition")
            mPlanPagerAdapter?.updateNearStation(it,mCurrentPlanPosition)

        })
        // Plan-wide arrival results are handed to the adapter's showLineSelectPwd, and empty
        // results are ignored.
        mLineDetailViewModel?.arrivalInfo_by_plan?.observe(this, Observer<ArrayList<BusArrivalResult>> {
            if (null==it || it.isEmpty())
                return@Observer
            mPlanPagerAdapter?.showLineSelectPwd(it)
        })
    }


    override fun doBusiness(context: Context) {
        // Observers are registered before the adapter exists, and the adapter is built from the
        // intent data read in initViews.
        initViewModel()
        setPlanPagerAdapter()
    }

    private fun setPlanPagerAdapter() {
        // With a null plan list the adapter stays null and the ViewPager gets no pages.
        if (null != mPlanList) mPlanPagerAdapter =
            PlanPagerAdapter(this, mPlanList!!, mStartAddress, mEndAddress,mCurrentPlanPosition)
        vp_route_detail.addOnPageChangeListener(this)
        vp_route_detail.adapter = mPlanPagerAdapter
        vp_route_detail.currentItem = mCurrentPlanPosition
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        LogManager.d(TAG,"onPageSelected position is $position thread is ${Thread.currentThread()}")
        // The position is stored first, so slide callbacks and ViewModel observers see the new
        // page before the event is handled.
        mCurrentPlanPosition = position
        EventBus.getDefault().post(MsgEvent.PlanPageSelected(position))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchPlanDetail(planPageSelected: MsgEvent.PlanPageSelected){
        val position =  planPageSelected.position
        cancelJob()
        showMessageDialog()
        mPlanPagerAdapter?.switchCurPosition(position)
        EventBus.getDefault().post(mPlanList?.get(position)?.let { MsgEvent.UpdateTopViewEvent(it) })
        rg_route_detail_tip.getChildAt(position)?.let {
            (it as RadioButton).isChecked = true
        }
    }


    private fun backPre() {
        finish()
    }

    /**
     * 添加指示点
     */
    private fun addDotViews(page: Int) {
        // Dot size and margin are 4 times the density truncated to an int first. Density 2.75
        // becomes 2, giving 8 px dots with 8 px margins.
        rg_route_detail_tip.removeAllViews()
        val scale: Float = resources.displayMetrics.density
        val padding: Int = scale.toInt() * 4
        val layoutParams: RadioGroup.LayoutParams =
            RadioGroup.LayoutParams(padding, padding).also {
                it.setMargins(padding, padding, padding, padding)
            }
        // One RadioButton per plan, all sharing the same layoutParams instance. The selector
        // background draws the dot, and the transparent button drawable hides the radio circle.
        for (index in 0 until page) {
            val radioButton = RadioButton(this@PlanDetailActivity).also {
                it.setBackgroundResource(R.drawable.route_detail_selector)
                it.setButtonDrawable(ContextCompat.getDrawable(this, R.color.transparent))
            }
            rg_route_detail_tip.addView(radioButton, layoutParams)
        }
        // An empty group returns early, before mCurrentPlanPosition is used as a child index.
        if (rg_route_detail_tip.childCount == 0) return
        (rg_route_detail_tip.getChildAt(mCurrentPlanPosition) as RadioButton).isChecked = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTopAllMsg(updateTopViewEvent: MsgEvent.UpdateTopViewEvent) {
        // Sets total time, distance, walking distance and price from the plan, then rebuilds the
        // row of line names.
        updateTopViewEvent.plan.let {
            tv_route_detail_times.text = UnitUtils.second2HourMinute(it.timeInSecond)
            tv_route_detail_distance.text = UnitUtils.meter2km(it.distanceInMeter)
            val walkDistance = UnitUtils.meter2km(it.walkDistenceInMeter)
            tv_route_detail_walkdis.text =
                String.format("%s %s", getString(R.string.plan_detail_walk), walkDistance)
            tv_route_detail_price.text =
                String.format("%s%s", getString(R.string.plan_detail_ticket_price_unit), it.price)
            addTopLineList(it)
        }
    }

    @SuppressLint("InflateParams")
    private fun addTopLineList(plan: Plan) {
        // Adds a text and separator pair for each bus line. Lines ["12", "5/7"] give 4 children,
        // and dropping the trailing image leaves "12 > 5/7" as 3 children.
        val allBusLines = createdStepLinesStrList(plan)
        plan_flexbox.removeAllViews()
        allBusLines.forEach { item ->
            val textView =
                LayoutInflater.from(this@PlanDetailActivity).inflate(R.layout.textview_flexbox, null)
                        as TextView
            textView.text = item
            val imageView =
                LayoutInflater.from(this@PlanDetailActivity)
                    .inflate(R.layout.imageview_flexbox, null) as ImageView
            plan_flexbox.addView(textView)
            plan_flexbox.addView(imageView)
        }
        // drop the trailing separator image
        if (plan_flexbox.childCount - 1 >= 1) plan_flexbox.removeViewAt(plan_flexbox.childCount - 1)
    }

    private fun createdStepLinesStrList(plan: Plan): ArrayList<String> {
        val list = ArrayList<String>()
        plan.steps.forEach {
            // only bus steps (vehicle type 3)
            if (3 != it.vehicleType) return@forEach
            // A step's ready-made stepLineStr is used when present. Otherwise the names of its
            // available lines are joined.
            val stepLinesStr = if (StringUtil.isEmpty(it.stepLineStr)) getPlanStepLinesStr(it)
            else it.stepLineStr
            // Steps without any line text are skipped rather than shown as empty labels.
            if (StringUtil.isEmpty(stepLinesStr)) return@forEach
            list.add(stepLinesStr)
        }
        return list
    }

    private fun getPlanStepLinesStr(step: PlanStep): String {
        val builder = StringBuilder()
        step.busLinesAvailable?.let {
            if (it.isEmpty()) return ""
            step.busLinesAvailable.forEachIndexed { index, item ->
                builder.append(item.lineName)
                if (index < step.busLinesAvailable.size - 1) builder.append("/")
            }
        }
        return builder.toString()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchPlanStationsOfLine(searchPlanEvent: MsgEvent.SearchPlanEvent) {
        // Forwards the line code and direction from the event to the ViewModel's station search.
        mLineDetailViewModel?.searchStationsOfLine(searchPlanEvent.lineCode,searchPlanEvent.lineDirection)
    }

    /**
     * Handle of the periodic arrival refresh started by this activity, so there is at most one
     * such job to cancel.
     */
    private var mNearestStationJob: Job? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchNearestStationInfo(searchNearestEvent:MsgEvent.SearchNearestEvent) {
        val (mLineCodes, mLineDirections, mStationCodes) = createdNewestLinesData(searchNearestEvent.planBusLines)
        // The previous refresh is cancelled before a new one replaces the handle. Otherwise the
        // old job would keep running with no reference left to stop it.
        cancelJob()
        mNearestStationJob = mLineDetailViewModel?.regularRefreshBusArrivalInfo(mLineCodes,mLineDirections,mStationCodes)
    }

    /**
     * Builds three index-aligned arrays, where entry i of each comes from planBusLines[i]. Lines
     * (101, dir 0, station 55) and (7, dir 1, station 9) give [101, 7], [0, 1] and [55, 9].
     */
    private fun createdNewestLinesData(planBusLines: List<PlanBusLine>):Triple<Array<Int>,Array<Int>,Array<Int>> {
        val mLineCodes = ArrayList<Int>()
        val mLineDirections = ArrayList<Int>()
        val mStationCodes = ArrayList<Int>()
        planBusLines.forEach {
            mLineCodes.add(it.lineId)
            mLineDirections.add(it.lineDirection)
            mStationCodes.add(it.getOnStationId)
        }
        return Triple(mLineCodes.toTypedArray(),mLineDirections.toTypedArray(),mStationCodes.toTypedArray())
    }

    /**
     * Only a job that is still active is cancelled.
     */
    private fun cancelJob() {
        if (null != mNearestStationJob && mNearestStationJob?.isActive == true) mNearestStationJob?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchAllLineInfo(searchAllLineEvent: MsgEvent.SearchAllLineEvent){
        val (mLineCodes, mLineDirections, mStationCodes) = createdNewestLinesData(searchAllLineEvent.planBusLines)
        mLineDetailViewModel?.searchBusArrivalInfoByPlan(mLineCodes,mLineDirections,mStationCodes)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the periodic refresh when the activity is destroyed.
        cancelJob()

    }

    override fun onStart() {
        super.onStart()
        // Asks the adapter to repost its EventBus messages each time the activity starts. Before
        // the adapter exists, this does nothing.
        mPlanPagerAdapter?.postEventBusMsg()
    }

    private fun showMessageDialog() {
        messageDialog?.let {
            if (it.isAdded) return
        }
    }

    private fun dismissMessageDialog() {
        messageDialog?.let {
            if (it.isAdded) return
        }
    }
}
