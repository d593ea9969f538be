/*
 * Builds one scrollable route-detail page per transit plan for a ViewPager and keeps those pages
 * current from query results. At construction each plan's steps become a start row, a station row
 * per bus ride (vehicle type 3), a walk row per walk (type 5) and an end row. The first line of
 * each ride is gathered into a nearest-bus query that is posted through EventBus for the shown
 * page. Clicking a ride records its tag and step in shared fields and posts a station or line
 * query. updateStations, updateNearStation and showLineSelectPwd take the results and read those
 * fields, so a click must precede its result. A line picked in the popup is stored per page and
 * per step, changes the row and re-posts the page's query.
 */
package com.symetia.passenger.route_detail.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.symetia.passenger.R
import com.symetia.passenger.adapter.CommonAdapter
import com.symetia.passenger.adapter.ListViewUtils
import com.symetia.passenger.adapter.ViewHolder
import com.symetia.passenger.entity.MsgEvent
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.plan.entity.PlanBusLine
import com.symetia.passenger.plan.entity.PlanStep
import com.symetia.passenger.route_detail.entity.WalkEntity
import com.symetia.passenger.route_detail.view.LineSelectPwd
import com.symetia.passenger.route_detail.view.WalkNavPwd
import com.symetia.passenger.route_detail.view.XScrollView
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.UnitUtils
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus

class PlanPagerAdapter(
    var context: Context,
    private var planList:ArrayList<Plan>,
    private var startAddress:String,
    private var endAddress:String,
    currentPlanPosition:Int) :PagerAdapter(),LineSelectPwd.OnLineSelectListener{

    /**
     * The ride step whose results are awaited. addMainView sets it for every page in turn, so
     * after construction it holds the last page's first queried ride until a row is clicked.
     */
    private var mCurrentStep: PlanStep?=null
    /**
     * Holds a step index, which is also the tag of the clicked station view; it is read by
     * updateStations, updateStationLineBySelect, resetPlanBusLines and onLineSelect.
     */
    private var mCurrentClickViewPosition:Int = 0    //record stepType list current click view position
    /**
     * One root view per plan, indexed by page position. All are built in init and are never
     * rebuilt.
     */
    private val mViewList = ArrayList<View>()
    /**
     * Starts at the constructor argument and is changed only by switchCurPosition.
     */
    private var mCurrentViewPagerPosition = currentPlanPosition
    /**
     * Per page: view tags of the bus rides whose line is queried, in the order of that page's
     * busLines.
     */
    private val mStationViewStateMap = ConcurrentHashMap<Int,ArrayList<Int>>()
    /**
     * Per page, the nearest-bus query last built for it. It is replaced when a line is picked, so
     * re-posting sends the latest lines.
     */
    private val mPlanSearchNearestMap = ConcurrentHashMap<Int,MsgEvent.SearchNearestEvent>()
    /**
     * For the shown page, maps a step index to the index of the line picked in that step's
     * busLinesAvailable. onLineSelect stores this same map object in mPlanLinePositionMap, so
     * later writes also land in that page's entry.
     */
    private var mCurrentStepLinePositionMap = ConcurrentHashMap<Int,Int>()
    private val mPlanLinePositionMap = ConcurrentHashMap<Int,ConcurrentHashMap<Int,Int>>()

    init {
        // Every page is built eagerly, so getCount equals planList.size from the start.
        initPlanDetailView()
    }

    private fun initPlanDetailView() {

        // Pages are added in plan order, which keeps mViewList indices equal to plan indices.
        for(i in 0 until planList.size)
            addPlanDetailView(i)
    }

    private fun addPlanDetailView(index: Int) {
        // Inflated without a parent; instantiateItem attaches it when the pager needs it.
        val addRouteView = View.inflate(context, R.layout.add_route_detail_view, null)
        val dynamicAddLl = addRouteView.findViewById<LinearLayout>(R.id.constrain_detail_addview)
        val startView = getStartView(startAddress)
        val endView = getEndView(endAddress)

        // Clears anything the layout put in the container, so it holds only start, step rows and
        // end, in that order.
        dynamicAddLl.removeAllViews()
        dynamicAddLl.addView(startView)
        addMainView(index, dynamicAddLl)
        dynamicAddLl.addView(endView)
        mViewList.add(addRouteView)
    }

    fun postEventBusMsg(){
        // The map is empty only when there are no plans, and then nothing is posted.
        if(mPlanSearchNearestMap.isEmpty())
            return

        EventBus.getDefault().post(mPlanSearchNearestMap[mCurrentViewPagerPosition])
    }

    private fun addMainView(position: Int, parentView: LinearLayout) {
        var busLines = ArrayList<PlanBusLine>()
        var steps = planList[position].steps
        var i = 0
        // A fresh tag list for this page, filled by addStationView in step order.
        mStationViewStateMap[position] = ArrayList()
        // vehicle type 3 is a bus ride, 5 is a walk
        for(it in steps){
            // Other vehicle types get no view but still advance i, so a tag is its step's index.
            if(it.vehicleType == 3 || it.vehicleType == 5){
                if(it.vehicleType == 3)
                    addStationView(it,i,parentView, busLines, mStationViewStateMap[position]!!)
                else
                    addWalkView(it,i,parentView)
            }
            // Advances for every step, including skipped vehicle types, so each tag equals its
            // step's index.
            i++
        }

        // The first queried ride of this page. With none, this falls back to steps[0].
        mCurrentStep = steps[getBusLineRealPosition(position, 0)]
        // Example: steps walk, ride(A,B), type 4, ride(no lines), ride(C) get tags 0, 1, 3, 4;
        // busLines becomes [A, C] and the tag list [1, 4].
        mPlanSearchNearestMap[position] = MsgEvent.SearchNearestEvent(busLines)
    }

    private fun addWalkView(it: PlanStep, viewCount: Int, parentView: LinearLayout) {
        val walkView = getWalkView(it)
        // Walk rows are tagged with their step index like station rows, so tags stay unique within
        // a page.
        walkView.tag = viewCount
        parentView.addView(walkView)
    }

    private fun addStationView(it: PlanStep, viewCount: Int, parentView: LinearLayout,busLines:ArrayList<PlanBusLine>,rideTags:ArrayList<Int>) {
        val stationView = getStationView(it)
        // The row is added even for a ride without lines; it then shows the plain inflated layout.
        stationView.tag = viewCount
        parentView.addView(stationView)
        var chooseBusline = it.busLinesAvailable

        if(chooseBusline.isNullOrEmpty())
            return

        // Only the first available line of each ride is queried. Rides without lines add nothing,
        // so busLines indices can fall behind step indices; rideTags keeps the tag of each entry.
        busLines.add(chooseBusline[0])
        rideTags.add(viewCount)
    }

    private fun getStartView(startAddress:String): View {
        val startView = View.inflate(context, R.layout.sub_route_detail_start, null)
        val tvStart = startView.findViewById<TextView>(R.id.tv_route_detail_start_posi)
        tvStart.text = startAddress
        return startView
    }

    private fun getStationView(step: PlanStep): View {
        var stationView = View.inflate(context, R.layout.sub_route_detail_station, null)
        val chooseBusline = step.busLinesAvailable

        //steps without bus lines keep the empty station view
        if(chooseBusline.isNullOrEmpty())
            return stationView

        // Only the first available line fills the row; the others appear in the merged text below.
        val busLineDetail = step.busLinesAvailable[0]

        //calculate the stations count between on the start-end stations
        val driveStationnums = busLineDetail.getOffStationId - busLineDetail.getOnStationId - 1
        //filter some drive type invalid data

        var tvMiddleLineNos = stationView.findViewById<TextView>(R.id.tv_route_detail_station_nos)
        // Intermediate stops are the get-off id minus the get-on id minus one, e.g. on 3 and off 8
        // give 4; a count below 1 is shown as 0.
        tvMiddleLineNos.text = String.format("%s%s",if(driveStationnums > 0) driveStationnums else 0, stationView.context.getString(R.string.plan_detail_station))

        //line all info display
        var tvMiddleLineFron = stationView.findViewById<TextView>(R.id.tv_route_detail_front_line)
        tvMiddleLineFron.text = busLineDetail.lineName
        var tvMiddleLine = stationView.findViewById<TextView>(R.id.tv_route_detail_other_lines)
        tvMiddleLine.text = mergeLinesStr(busLineDetail.lineName,step)

        val groupArrow = stationView.findViewById<View>(R.id.group_arrow)
        // The arrow group is hidden only when the count is exactly zero.
        groupArrow.visibility = if (driveStationnums == 0) View.GONE else View.VISIBLE

        var tvMiddleStationBef = stationView.findViewById<TextView>(R.id.tv_route_detail_begin_station)
        tvMiddleStationBef.text = busLineDetail.getOnStationName

        var tvMiddleStationAft = stationView.findViewById<TextView>(R.id.tv_route_detail_end_station)
        tvMiddleStationAft.text = busLineDetail.getOffStationName

        var tvMiddleGodistance = stationView.findViewById<TextView>(R.id.tv_route_detail_godistance)
        var directionStr = stationView.context.getString(R.string.line_detail_direction)
        directionStr = String.format(directionStr,busLineDetail.lastStationName)
        tvMiddleGodistance.text = directionStr

        val otherStationsGroup = stationView.findViewById<View>(R.id.other_station_group)
        // The other-lines group is shown only when the ride has more than one line.
        otherStationsGroup.visibility = if (step.busLinesAvailable.size == 1) View.GONE else View.VISIBLE

        var tvStations = stationView.findViewById<TextView>(R.id.tv_route_detail_station_nos)
        // The count text and the arrow icon both open the stations list; the other-lines text and
        // its arrow both open the line choice.
        tvStations.setOnClickListener {
            expandMoreLineStations(stationView,step,busLineDetail)
        }

        var ivStations = stationView.findViewById<ImageView>(R.id.iv_route_detail_station_arrow)
        ivStations.setOnClickListener {
            expandMoreLineStations(stationView,step,busLineDetail)
        }

        stationView.findViewById<TextView>(R.id.tv_route_detail_other_lines).setOnClickListener {
            expandOtherLines(stationView,step)
        }

        stationView.findViewById<TextView>(R.id.tv_route_detail_arrow).setOnClickListener {
            expandOtherLines(stationView,step)
        }

        return stationView
    }

    internal fun expandMoreLineStations(stationView: View, step: PlanStep, busLineDetail: PlanBusLine){
        // The list is shown at once and stays empty until updateStations fills it.
        stationExpandViewState(stationView,true)

        // Recording the tag and step here is what lets updateStations find this row and trim its
        // stations.
        mCurrentClickViewPosition = stationView.tag as Int
        mCurrentStep = step

        EventBus.getDefault().post(MsgEvent.SearchPlanEvent(busLineDetail.lineId,busLineDetail.lineDirection))

    }

    internal fun expandOtherLines(stationView: View,step: PlanStep){
        // showLineSelectPwd and onLineSelect later read the tag and step recorded here.
        mCurrentClickViewPosition = stationView.tag as Int
        mCurrentStep = step

        EventBus.getDefault().post(MsgEvent.SearchAllLineEvent(step.busLinesAvailable))
    }

    /**
     * set stations list expand or shrink state
     */
    internal fun stationExpandViewState(stationView: View,expandState:Boolean) {
        var listView = stationView.findViewById<ListView>(R.id.lv_item_route_station)
        // Expanded shows the list and makes the arrow group invisible, keeping its space;
        // collapsed reverses both.
        listView.visibility = if(expandState) View.VISIBLE else View.GONE

        val groupArrow = stationView.findViewById<View>(R.id.group_arrow)
        groupArrow.visibility = if (expandState) View.INVISIBLE else View.VISIBLE
    }

    private fun mergeLinesStr(firstLine:String,it: PlanStep):String {
         val lines = it.busLinesAvailable

        // With no lines, the given name is returned as it is.
        if(lines.isEmpty())
            return firstLine

        val otherStr = context.getString(R.string.plan_detail_or)
        // The result is the plan_detail_or string followed by each other line name and a comma,
        // with the last character cut off. Example: lines A, B, C with first line A give the
        // prefix plus "B,C".
        var retStr = otherStr

        for(busLine in lines){
            // Lines are compared by name, so any line named like the first is left out.
            if(firstLine == busLine.lineName)
                continue

            var str = String.format("%s,",busLine.lineName)
            retStr += str
        }

        var endIndex = retStr.length - 1
        return retStr.substring(0,endIndex)
    }


    fun updateStations(stations:List<StationEntity>, position: Int){
        // The stations are trimmed to the current step's ride before display.
        var resubList = resetNewStations(stations)

        val stationAdapter = StationAdapter(context,resubList)

        // The page root is cast to XScrollView, so the page layout's root must be of that type.
        val scrollView = mViewList[position] as XScrollView

        // The tag is the step's index, so steps without a view make it differ from the child
        // position; the view is found by its tag.
        val stationView = scrollView.findViewById<LinearLayout>(R.id.constrain_detail_addview).findViewWithTag<View>(mCurrentClickViewPosition)
        var listView = stationView.findViewById<ListView>(R.id.lv_item_route_station)
        listView.adapter = stationAdapter
        // Height is set from the rows because the list sits inside a scroll view.
        ListViewUtils.setListViewHeightBasedOnChildren(listView)
        // Any row click empties the list, measures it again and collapses the row.
        listView.setOnItemClickListener { _, _, _, _ ->
            stationAdapter.setDatas(ArrayList<StationEntity>())
            var listView = stationView.findViewById<ListView>(R.id.lv_item_route_station)
            ListViewUtils.setListViewHeightBasedOnChildren(listView)
            stationExpandViewState(stationView,false)
        }
    }

    private fun resetNewStations(stations: List<StationEntity>):List<StationEntity> {
        val busLines = mCurrentStep?.busLinesAvailable
        // With no current step or no lines, the full list is shown.
        if(busLines.isNullOrEmpty())
            return stations

        val busLine = busLines[0]
        // Keeps off minus on minus one entries, e.g. on 3 and off 8 keep indices 3 to 6, four
        // stations, matching the count in getStationView. Both ids must lie within the list, else
        // subList throws.
        return stations.subList(busLine.getOnStationId,busLine.getOffStationId - 1)
    }

    private fun updateStationLineBySelect(busArrivalResult: BusArrivalResult, plan: Plan) {
        // The row is looked up on the shown page by the tag of the clicked ride.
        val scrollView = mViewList[mCurrentViewPagerPosition] as XScrollView

        val stationView = scrollView.findViewById<LinearLayout>(R.id.constrain_detail_addview).findViewWithTag<View>(mCurrentClickViewPosition)

        var tvMiddleLineFron = stationView.findViewById<TextView>(R.id.tv_route_detail_front_line)
        tvMiddleLineFron.text = busArrivalResult.lineName

        var tvMiddleLine = stationView.findViewById<TextView>(R.id.tv_route_detail_other_lines)
        // The tag is a step index, so it selects the clicked ride's step directly; the chosen line
        // leads the merged text.
        tvMiddleLine.text = mergeLinesStr(busArrivalResult.lineName,plan.steps[mCurrentClickViewPosition])

        var do_busLineValue = resetPlanBusLines(busArrivalResult, plan)   //call to reset plan busline list

        //change the planBusLine list map
        mPlanSearchNearestMap[mCurrentViewPagerPosition] = MsgEvent.SearchNearestEvent(do_busLineValue)
        // The rebuilt query is stored for the page and posted at once.
        EventBus.getDefault().post(MsgEvent.SearchNearestEvent(do_busLineValue))
    }

    /*
     *to update new planBusLines for all near stations query
     */
    private fun resetPlanBusLines(busArrivalResult: BusArrivalResult, plan: Plan):ArrayList<PlanBusLine> {
        // Steps are walked in order, skipping the same steps addStationView skips: non-rides and
        // rides without lines.
        var retBusLineList = ArrayList<PlanBusLine>()
        for((index,step) in plan.steps.withIndex()){
            if(step.vehicleType != 3 || step.busLinesAvailable.isNullOrEmpty())
                continue

            // A view tag is the index of its step in plan.steps.
            if(mCurrentClickViewPosition == index){  //current click stationview
                var busLine = PlanBusLine()
                busLine.lineName = busArrivalResult.lineName
                busLine.lineId = busArrivalResult.lineId
                busLine.lineDirection = busArrivalResult.lineDirection
                busLine.getOnStationId = busArrivalResult.waitStationNo //use get-on station as waitstationno to reuse
                retBusLineList.add(busLine)
                continue
            }

            val firstBusLine = step.busLinesAvailable[mPlanLinePositionMap[mCurrentViewPagerPosition]?.get(index) ?: 0]
            // Other rides are queried with the line picked for them, else their first line,
            // except when it is the line just chosen, so that line is queried once.
            if(firstBusLine.lineId != busArrivalResult.lineId)
                retBusLineList.add(firstBusLine)
        }

        return retBusLineList
    }


    /**
     * maps the index of a bus line in a page's busLines to the tag of its station view
     */
    private fun getBusLineRealPosition(page: Int, index: Int):Int {

        // The tags of the page's queried rides in busLines order. The index-th one is taken, or -1
        // when the index is at or past their count.
        var retIntKeys = mStationViewStateMap[page] ?: ArrayList<Int>()
        if(retIntKeys.isEmpty())
            // With no queried ride on the page, the index is used unchanged as a view position.
            return index

        // Example: tags [1, 4] map index 1 to 4 and index 2 to -1.
        return retIntKeys.getOrElse(index) { -1 }
    }

    fun updateNearStation(busArrivalResults: ArrayList<BusArrivalResult>,curPagerPos:Int){
        // Results are in the order of the page's queried busLines.
        if(busArrivalResults.isEmpty())
            return

        //because some bus lines have been filter so the busline position not match the steps position any more
        for((index,busArrivalResult) in busArrivalResults.withIndex()){
            val i = getBusLineRealPosition(curPagerPos, index)

            // Skips positions that are not queried bus ride views of this page, which the
            // unchanged-index fallback or surplus results can produce.
            if(mStationViewStateMap[curPagerPos]?.contains(i) != true)
                continue

            // The view is taken from curPagerPos, but step data below is read from
            // mCurrentViewPagerPosition.
            val scrollView = mViewList[curPagerPos] as XScrollView
            val viewCount = i

            val stationView = scrollView.findViewById<LinearLayout>(R.id.constrain_detail_addview).findViewWithTag<View>(viewCount)

            LogManager.d("updateNearStation stationView is $stationView $viewCount curPagerPosition is $curPagerPos")

            if(stationView == null)
                continue

            // The center line and destination show the result first; when the step has lines, the
            // destination is replaced below with the formatted direction.
            var tvMiddleLine = stationView.findViewById<TextView>(R.id.tv_route_detail_center_line)
            tvMiddleLine.text = busArrivalResult.lineName
            var tvMiddleGodistance = stationView.findViewById<TextView>(R.id.tv_route_detail_godistance)
            tvMiddleGodistance.text = busArrivalResult.lastStationName

            val steps = planList[mCurrentViewPagerPosition].steps
            if(steps.isNullOrEmpty())
                continue

            var curStepBusLines = planList[mCurrentViewPagerPosition].steps[viewCount].busLinesAvailable

            var tvDriveDesc = stationView.findViewById<TextView>(R.id.tv_route_detail_station_desc)
            // Shown until a bus is found and kept when the result lists none.
            tvDriveDesc.text = " -- "
            if(!curStepBusLines.isNullOrEmpty()){
                var positionMap = mPlanLinePositionMap[mCurrentViewPagerPosition]

                // The line picked for this step on the current page, else its first line.
                var busLineDetail = curStepBusLines[positionMap?.get(viewCount) ?: 0]

                var tvMiddleStationBef = stationView.findViewById<TextView>(R.id.tv_route_detail_begin_station)
                tvMiddleStationBef.text = busLineDetail.getOnStationName

                var tvMiddleStationAft = stationView.findViewById<TextView>(R.id.tv_route_detail_end_station)
                tvMiddleStationAft.text = busLineDetail.getOffStationName

                var tvMiddleGodistance = stationView.findViewById<TextView>(R.id.tv_route_detail_godistance)
                var directionStr = stationView.context.getString(R.string.line_detail_direction)
                directionStr = String.format(directionStr,busLineDetail.lastStationName)
                tvMiddleGodistance.text = directionStr

                //update the first line station view data
                val busList = busArrivalResult.busList
                if(busList.isNullOrEmpty())
                    continue

                // Only the first bus in the result is shown.
                val busBean = busList!![0]
                if(busBean == null)
                    continue

                var tvDriveDesc = stationView.findViewById<TextView>(R.id.tv_route_detail_station_desc)
                // Shows distance in km, stops remaining with the station unit, and time left.
                tvDriveDesc.text = String.format(" %s/%s%s/%s ",UnitUtils.meter2km(busBean.distanceRemaining.toInt()),busBean.stationsRemaining,
                    stationView.context.getString(R.string.plan_detail_station),UnitUtils.minute2HourMinute(busBean.timeMinuteRemaining))
            }

        }
    }

    fun showLineSelectPwd(busArrivalResults: ArrayList<BusArrivalResult>) {
        if(busArrivalResults.isEmpty())
            return

        //the current step must have bus lines to choose from
        val stepChooseBusLines = mCurrentStep?.busLinesAvailable
        // The current step is set by expandOtherLines or, before any click, by addMainView.
        if(stepChooseBusLines.isNullOrEmpty())
            return

        if(planList.isEmpty())
            return

        for(busArrivalResult in busArrivalResults){
            // Every result gets the same count, the off minus on id of the step's first line, e.g.
            // 8 - 3 = 5.
            var curStepBusLine = mCurrentStep?.busLinesAvailable?.get(0)
            var betweenStations = curStepBusLine?.run {
                getOffStationId - getOnStationId
            }
            if(betweenStations != null)
                busArrivalResult.stationCount = betweenStations
        }
        val lineSelectPwd = LineSelectPwd(context,busArrivalResults)
        // Picks in the popup come back through onLineSelect.
        lineSelectPwd.setOnLineSelectListener(this)

        lineSelectPwd.showLineSelectPwd()
    }

    /**
     *call when the user clicked anther drive lines
     */
    override fun onLineSelect(position: Int, busArrivalResult:BusArrivalResult) {
        // The picked position is stored as the line index for the clicked step of the shown page.
        var curStepLineMap = mPlanLinePositionMap[mCurrentViewPagerPosition]

        // On the first pick after a page switch, the page's stored map is adopted so earlier picks
        // on that page are kept.
        if(curStepLineMap != null && mCurrentStepLinePositionMap.isEmpty()){
            mCurrentStepLinePositionMap = curStepLineMap
        }

        mCurrentStepLinePositionMap[mCurrentClickViewPosition] = position

        // Stores the same map object, so later picks on this page write into this entry too.
        mPlanLinePositionMap[mCurrentViewPagerPosition] = mCurrentStepLinePositionMap

        val plan = planList[mCurrentViewPagerPosition]
        updateStationLineBySelect(busArrivalResult,plan)
    }

    private fun getWalkView(step: PlanStep): View {
        val walkView = View.inflate(context, R.layout.sub_route_detail_walk, null)
        val tvWalkDesc = walkView.findViewById<TextView>(R.id.tv_route_detail_talkdesc)
        // Combines the walk label, the distance in km, and, in brackets, the approximate duration.
        tvWalkDesc.text = String.format("%s%s%s%s%s%s",context.getString(R.string.plan_detail_walk),UnitUtils.meter2km(step.distanceInMeter),context.getString(R.string.plan_detail_left_brackets)
            ,context.getString(R.string.plan_detail_approximately),UnitUtils.second2HourMinute(step.timeInSecond),context.getString(R.string.plan_detail_right_brackets))

        // The navigation popup gets the step's get-on and get-off coordinates.
        walkView.findViewById<TextView>(R.id.tv_route_detail_navigate).setOnClickListener { showWalknavPwd(step) }
        return walkView
    }

    private fun showWalknavPwd(it: PlanStep) {
        WalkNavPwd(context,WalkEntity(it.getOnLatitude,it.getOnlongitude,it.getOffLatitude,it.getOfflongitude)).showWalkNavPwd()
    }

    private fun getEndView(lastLocation:String): View {
        val endView = View.inflate(context, R.layout.sub_route_detail_end, null)
        val tvEnd = endView.findViewById<TextView>(R.id.tv_route_detail_laststation_name)
        tvEnd.text = lastLocation
        return endView
    }

    /**
     * instantiateItem returns the page view itself, so the view is its own key.
     */
    override fun isViewFromObject(view: View, any: Any) = view == any

    override fun getCount() = mViewList.size

    /**
     * Page views are reused, and a view that still has a parent cannot be added to another, so it
     * is detached first.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // detach the page view from a former parent before adding it
        if (mViewList.get(position).parent != null && mViewList.get(position).parent is ViewGroup) {
            (mViewList.get(position).parent as ViewGroup).removeView(mViewList.get(position))
        }
        container.addView(mViewList[position])
        return mViewList[position]
    }

    /**
     * Only detaches the view; it stays in mViewList, so expanded lists and line text survive until
     * the page returns.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Remove the view
        container.removeView(mViewList[position])
    }

    fun switchCurPosition(position: Int) {
        // The map has one entry per plan, so positions past the last page are ignored.
        if(position > mPlanSearchNearestMap.size - 1)
            return

        // Line picks are per page; a new map is taken on each switch so the page left keeps its
        // own.
        mCurrentStepLinePositionMap = ConcurrentHashMap()
        mCurrentViewPagerPosition = position
        // Posts the stored query of the new page so its arrivals are refreshed.
        EventBus.getDefault().post(mPlanSearchNearestMap[position])
    }

    /**
     * Each row shows only the station's name.
     */
    internal class StationAdapter(context: Context, datas: List<StationEntity>): CommonAdapter<StationEntity>(context,datas,R.layout.item_route_detail_station) {
        override fun convert(helper: ViewHolder, item: StationEntity, position: Int) {
            var tvStationName = helper.convertView.findViewById<TextView>(R.id.tv_item_route_station_name)
            tvStationName.text = item.stationName
        }
    }
}
