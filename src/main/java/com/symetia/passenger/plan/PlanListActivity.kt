/*
 * Shows a short list of transit plans between a start and an end point, and lets the user pick
 * either point on a search screen, swap them, or change the filter mode. doBusiness creates
 * PlanListViewModel, seeds the end coordinates and address from the launching intent, registers
 * the LiveData observers and then asks for the user's location. The location observer labels the
 * start as "my location" and loads plans. Every endpoint change, swap, filter change,
 * pull-to-refresh or tap on the empty view calls getPlanList again. Coordinates and filterType
 * live in the view model, while the TextViews hold the display names that are passed on to the
 * detail screen.
 */
package com.symetia.passenger.plan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.location.AMapLocationClient
import com.symetia.passenger.R
import com.symetia.passenger.base.BaseActivity
import com.symetia.passenger.line_detail.FragmentMessageDialog
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.route_detail.view.PlanDetailActivity
import com.symetia.passenger.search.view.SearchLocationActivity
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.LocationManager
import com.symetia.passenger.view.NoDataView
import java.io.Serializable

class PlanListActivity : BaseActivity() {

    /**
     * Fed by the plan LiveData observer, and read by the item click handler, which forwards the
     * whole displayed list to the detail screen.
     */
    var adapter: PlanListAdapter? = null

    var viewModel: PlanListViewModel? = null

    /**
     * Created once in initViews and reused, so the progress observers can test isAdded before
     * showing or dismissing it.
     */
    private var messageDialog: FragmentMessageDialog? = null

    override fun bindLayout(): Int {
        return R.layout.layout_plan_list
    }

    override fun initViews() {

        findViewById<LinearLayout>(R.id.layout_back).setOnClickListener {
            finishThis()
        }
        // Request code 100 marks the start point; onActivityResult hands it to updateList, which
        // writes the start coordinates.
        findViewById<TextView>(R.id.text_position1).setOnClickListener {
            var params: Bundle = Bundle()
            params.putString("hint", getString(R.string.plan_list_put_start_position))
            startActivityForResult(Intent(this, SearchLocationActivity::class.java).apply {
                putExtras(params)
            }, 100)
        }

        // Request code 200 marks the end point and is routed by updateList to the end coordinates.
        findViewById<TextView>(R.id.text_position2).setOnClickListener {
            var params: Bundle = Bundle()
            params.putString("hint", getString(R.string.plan_list_put_end_position))
            startActivityForResult(Intent(this, SearchLocationActivity::class.java).apply {
                putExtras(params)
            }, 200)
        }

        // The view model swaps the coordinates, and the labels are swapped here by hand so names
        // and coordinates stay paired before the reload.
        findViewById<ImageView>(R.id.image_change_direction).setOnClickListener {
            viewModel?.exchangeStartAndEnd()
            var tempName: CharSequence = findViewById<TextView>(R.id.text_position1).text
            findViewById<TextView>(R.id.text_position1).text =
                    findViewById<TextView>(R.id.text_position2).text
            findViewById<TextView>(R.id.text_position2).text = tempName
            viewModel?.getPlanList()
        }

        // The radio ids map to filterType as time 0, transfer 1 and walk 2, which is not their
        // order in the code. An unknown id leaves filterType unchanged but still reloads.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.radioButton_time -> {
                    viewModel?.filterType = 0
                }
                R.id.radioButton_walk -> {
                    viewModel?.filterType = 2
                }
                R.id.radioButton_trans -> {
                    viewModel?.filterType = 1
                }
                else -> {
                    //nothing;
                }
            }
            viewModel?.getPlanList()
        }

        findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, position, id ->
            var intent: Bundle = Bundle().apply {
                // The detail screen gets the full displayed list (at most five plans) plus the
                // tapped position, and picks the plan by index.
                putSerializable(Constant.PARAM_PLAN_DETAIL, adapter?.data as Serializable)
                putString(Constant.PARAM_PLAN_START, findViewById<TextView>(R.id.text_position1).text.toString())
                putString(Constant.PARAM_PLAN_END, findViewById<TextView>(R.id.text_position2).text.toString())
                putInt(Constant.PARAM_PLAN_POSITION, position)
            }
            startActivity(Intent(this, PlanDetailActivity::class.java).apply {
                putExtras(intent)
            })
        }
        findViewById<NoDataView>(R.id.layout_empty).setOnClickListener {
            viewModel?.getPlanList()
        }

        /*状态*/
        messageDialog = FragmentMessageDialog.getInstance(getString(R.string.plan_list_loading))

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            viewModel?.getPlanList()
            // The swipe spinner is cleared as soon as the request is issued, not when results
            // arrive.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    override fun doBusiness(context: Context) {
        viewModel = ViewModelProviders.of(this).get(PlanListViewModel::class.java)

        var bundle: Bundle? = intent.extras
        // A missing extra leaves the end at 0.0, 0.0 until the user picks a destination.
        viewModel?.endlongitude = bundle?.getDouble(Constant.PARAM_PLAN_LIST_LONGITUDE, 0.0) ?: 0.0
        viewModel?.endLatitude = bundle?.getDouble(Constant.PARAM_PLAN_LIST_LATITUDE, 0.0) ?: 0.0
        findViewById<TextView>(R.id.text_position2).text = bundle?.getString(Constant.PARAM_PLAN_LIST_ADDRESS)

        val planList: List<Plan> = mutableListOf()

        adapter = PlanListAdapter(context, planList, R.layout.item_plan_list)
        findViewById<ListView>(R.id.listview).adapter = adapter
        // Starts empty, so nothing is listed until the first getPlanList result arrives.
        adapter?.setDatas(planList)

        viewModel?.apply {
            livedata_plan_list?.observe(this@PlanListActivity, Observer { it ->
                if (null == it || it.isEmpty()) {
                    adapter?.setDatas(emptyList())
                    findViewById<NoDataView>(R.id.layout_empty).visibility = View.VISIBLE
                    findViewById<NoDataView>(R.id.layout_empty).setNoTextView(getString(R.string.plan_list_empty_message))
                } else {
                    // show at most the first five plans
                    var subList: List<Plan> = it
                    // A result of 8 plans becomes subList(0, 5), which shows indices 0 to 4. A
                    // result of 3 plans is shown as is.
                    if (it.size > 5) {
                        subList = it.subList(0, 5)
                    }
                    adapter?.setDatas(subList)
                    findViewById<NoDataView>(R.id.layout_empty).visibility = View.GONE
                    // The dismiss is posted only on this non-empty branch. The empty branch above
                    // leaves the dialog state as it is.
                    viewModel?.livedata_dismiss_progress?.postValue(null)
                }
            })

            livedata_show_progress?.observe(this@PlanListActivity, Observer {
                messageDialog?.run {
                    // Checking isAdded keeps the same fragment from being shown twice when
                    // progress is posted again.
                    if (!isAdded) {
                        messageDialog?.show(supportFragmentManager, "dialog")
                    }
                }
            })
            livedata_dismiss_progress?.observe(this@PlanListActivity, Observer {
                messageDialog?.run {
                    // Dismissing only while added avoids acting on a dialog that is not showing.
                    if (isAdded) {
                        messageDialog?.dismiss()
                    }
                }
            })

            livedata_location_getted?.observe(this@PlanListActivity, Observer {
                onMyLocationGetted()
            })
            // This reuses the empty view, but with the instruction text instead of the no-plans
            // message.
            livedata_distance_too_short?.observe(this@PlanListActivity, Observer {
                adapter?.setDatas(emptyList())
                findViewById<NoDataView>(R.id.layout_empty).visibility = View.VISIBLE
                findViewById<NoDataView>(R.id.layout_empty).setNoTextView(getString(R.string.plan_list_instructions))
            })

            // Called after all observers are registered, so the location result reaches
            // onMyLocationGetted and starts the first load.
            getMyLocation()
        }

    }

    fun onMyLocationGetted() {
        // Only the label is set here; the start coordinates used by getPlanList are whatever the
        // view model holds.
        findViewById<TextView>(R.id.text_position1).text = getString(R.string.plan_list_my_location)
        viewModel?.getPlanList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled search leaves both endpoints and the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        var name: String? = data?.getStringExtra("name")
        // Missing extras fall back to 0.0.
        var longitude: Double? = data?.getDoubleExtra("longitude", 0.0)
        var latitude: Double? = data?.getDoubleExtra("latitude", 0.0)

        // When the picked name equals the "my location" string, a fresh fix from the AMap client
        // replaces the returned coordinates. In that case updateList runs later, inside the
        // location callback.
        if (name.equals(getString(R.string.plan_list_my_location))) {
            LocationManager.getLocation(AMapLocationClient(application)) {
                updateList(requestCode, name, it.longitude, it.latitude)
            }
        } else {
            updateList(requestCode, name, longitude, latitude)
        }
    }

    private fun updateList(requestCode: Int, name: String?, longitude: Double?, latitude: Double?) {
        // Codes other than 100 and 200 change no endpoint but still trigger a reload. Null
        // coordinates become 0.0.
        when (requestCode) {
            100 -> {
                findViewById<TextView>(R.id.text_position1).text = name
                viewModel?.startlongitude = longitude ?: 0.0
                viewModel?.startLatitude = latitude ?: 0.0
            }
            200 -> {
                findViewById<TextView>(R.id.text_position2).text = name
                viewModel?.endlongitude = longitude ?: 0.0
                viewModel?.endLatitude = latitude ?: 0.0
            }
        }
        viewModel?.getPlanList()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key goes through finishThis, so the caller gets RESULT_OK just as with
        // the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun finishThis() {
        // The result is always RESULT_OK with no data, so the caller learns only that this screen
        // closed.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
