/*
 * A bottom sheet dialog that lists a line's stations from the activity-scoped LineDetailViewModel
 * and lets the passenger pick where to get off. onCreateDialog sizes the window, then initData
 * fills the header and the list from the view model, which must already hold finalStationMap
 * because initData dereferences it with !!. An accepted row click stores the station and city in
 * the shared Constant fields, posts the station id on livedata_getOffStationSetted and closes the
 * dialog. Each close then posts on livedata_getOffStationDismiss.
 */
package com.symetia.passenger.line_detail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.symetia.passenger.R
import com.symetia.passenger.utils.Constant

class FragmentChooseGetOffStation : DialogFragment() {
    var viewModel: LineDetailViewModel? = null
    var adapter: GetOffStationAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog_style)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_choose_getoff_station, null)
        val metrics = resources.displayMetrics
        val windowWidth = metrics.widthPixels
        // Leaves 75dp free at the top; e.g. a 2000px-tall screen at density 3 gives 2000 - 225 =
        // 1775px.
        val windowHeight = metrics.heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,75f,metrics).toInt()
        dialog.setContentView(contentView)
        val attr = dialog.window?.attributes
        if (attr != null) {
            attr.width = windowWidth
            attr.height = windowHeight
            attr.gravity = Gravity.BOTTOM
        }
        // Writing the attributes back is what applies the new size and bottom gravity to the
        // window.
        dialog.window?.attributes = attr
        dialog.window?.setWindowAnimations(R.style.dialog_animate)
        initData(contentView)
        return dialog
    }


    private fun initData(view: View) {
        // Scoped to the activity, so the dialog shares the view model instance of the screen that
        // opened it; activity!! throws if the fragment is detached.
        viewModel =
            ViewModelProviders.of(activity!!).get(LineDetailViewModel::class.java)
        val lineNameTextView = view.findViewById<TextView>(R.id.text_line_name)
        lineNameTextView.text = "${viewModel?.lineName}"
        val firstNameTextView = view.findViewById<TextView>(R.id.text_first_station)
        firstNameTextView.text = viewModel?.firstStation
        val lastNameTextView = view.findViewById<TextView>(R.id.text_last_station)
        lastNameTextView.text = viewModel?.lastStation
        // Rows follow the iteration order of finalStationMap and throw if it is null. The adapter
        // takes the chosen station's row position plus one and grays the rows before it, the rows
        // the click check below refuses; 0 grays none.
        adapter = GetOffStationAdapter(
            context!!,
            viewModel!!.finalStationMap!!.values.toList(),
            R.layout.item_choose_getoff_station,
            viewModel!!.finalStationMap!!.keys.indexOf(viewModel!!.lastChoosedStationId) + 1
        )
        // indexOf gives -1 when lastChoosedStationId is not a key, and the elvis below turns a
        // missing map into -1 as well, so in both cases every row passes the check.
        val indexOfSelectedStation = viewModel?.finalStationMap?.keys?.indexOf(viewModel?.lastChoosedStationId)

        val listView = view.findViewById<ListView>(R.id.listview)
        listView.adapter = adapter
        listView.setOnItemClickListener { adapterView, view, i, l ->
            //       先判断对应的站序号是否大于当前所在的站
            if(i<(indexOfSelectedStation?:-1)){
                // Rows before the chosen station's position neither post nor close; e.g. with that
                // station at position 3, rows 0–2 do nothing and row 3 itself is accepted.
                return@setOnItemClickListener
            }
            viewModel?.let {
                if (it.finalStationMap != null) {
                    // Row i matches the i-th map value because the adapter was built from the same
                    // values list.
                    Constant.getOffAlarmStationId = it.finalStationMap!!.values.toList()[i].stationId
                    Constant.getOffAlarmCityId = Constant.cityId
                    // postValue hands the id to observers later on the main thread rather than at
                    // once.
                    viewModel!!.livedata_getOffStationSetted.postValue(Constant.getOffAlarmStationId)
                    adapter?.notifyDataSetChanged()
                }
            }
            // Closed after the pick is posted, so the activity reads the chosen station before the
            // refresh that the close starts reloads the stations.
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The removal runs synchronously first, so showing an instance that is already added does
        // not fail with an already-added error.
        manager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The null value is only a signal; observers react to the event, not to its content.
        viewModel?.livedata_getOffStationDismiss?.postValue(null)
    }

}
