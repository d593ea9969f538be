/*
 * A dialog that edits the server address as separate IP and port fields. On creation it reads the
 * saved value, splits it at the colon and pre-fills the fields. OK joins the fields as "ip:port"
 * and compares the result with the saved value. Only a changed, non-empty address starts the
 * sequence: history and search data are deleted on a background thread, then the new address is
 * saved and the process is killed on the main thread. Cancel only hides the keyboard and
 * dismisses. Like CommonDialog, it cannot be closed by back or an outside touch.
 */
package com.symetia.passenger.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Process
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.symetia.passenger.R
import com.symetia.passenger.history.dao.HistoryDao
import com.symetia.passenger.search.dao.SearchDao
import com.symetia.passenger.utils.LogManager
import com.symetia.passenger.utils.SharedPreferencesUtil
import com.symetia.passenger.utils.SoftKeyboardUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：服务器地址配置
 */
class ServerDialogFragment : DialogFragment() {
    /**
     * Set in initServerEdit when the dialog is built. It is the reference the OK handler compares
     * against to detect a change.
     */
    private var mOriginalServerUrl: String? = null

    companion object {
        private val TAG = ServerDialogFragment::class.java.simpleName

        fun getInstance(): ServerDialogFragment {
            return ServerDialogFragment()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = activity?.layoutInflater
        val root = layoutInflater?.inflate(R.layout.dialog_server_view, null)
        initServerEdit(root)
        root?.findViewById<TextView>(R.id.tv_dialog_ok)?.setOnClickListener {
            val serverIp =
                root.findViewById<EditText>(R.id.et_dialog_server_ip).text.toString()
            val serverPort =
                root.findViewById<EditText>(R.id.et_dialog_server_port).text.toString()
            // Hides the soft keyboard through the IP field before the dialog goes away.
            activity?.let {
                SoftKeyboardUtil.hideSoftKeyboard(root.findViewById<EditText>(R.id.et_dialog_server_ip))
            }
            // If either field is empty, nothing happens and the dialog stays open.
            if (serverIp.isNotEmpty() && serverPort.isNotEmpty()) {
                dismiss()
                // For example, "host" and "8080" become "host:8080".
                val resultServerIp = String.format("%s:%s", serverIp, serverPort)
                // An unchanged address just closes the dialog without clearing data. A null saved
                // value never matches, so a first-time entry always proceeds.
                if (mOriginalServerUrl.equals(resultServerIp)) {
                    return@setOnClickListener
                }
                saveServerUrlAndClearData(resultServerIp)
            }
        }
        root?.findViewById<TextView>(R.id.tv_dialog_cancle)?.setOnClickListener {
            activity?.let {
                SoftKeyboardUtil.hideSoftKeyboard(root.findViewById<EditText>(R.id.et_dialog_server_ip))
            }
            dismiss()
        }
        // Without an attached activity no dialog is created, and the !! on lp below then throws.
        val dialog = activity?.let { Dialog(it, R.style.dialog_style) }
        val window = dialog?.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        if (root != null && dialog != null) {
            dialog.setContentView(root)
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val lp = window?.attributes
        window?.setGravity(Gravity.CENTER)
        val wm = window?.windowManager
        val metrics = DisplayMetrics()
        wm?.defaultDisplay?.getRealMetrics(metrics)
        // The width is four fifths of the real screen width, with a 16:9 height from integer
        // division. For example, 1080 px gives 864 × 486.
        lp!!.width = metrics.widthPixels * 4 / 5
        lp.height = lp.width * 9 / 16
        window?.attributes = lp
        return dialog!!
    }

    /**
     * 保存服务器地址，并清除所有数据
     */
    private fun saveServerUrlAndClearData(serverString: String) {
        // The deletions run on the io scheduler. The save and the kill run on the main thread only
        // after deleteAllData returns, so the new address is stored after the old data is gone.
        Observable.fromCallable { deleteAllData() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                SharedPreferencesUtil.getInstance(activity?.applicationContext)
                    .saveServer(serverString)
                // Killing the current process ends the app right after the new address is saved.
                Process.killProcess(Process.myPid())
            }
    }

    /**
     * Clears both the history records and the stored searches.
     */
    private fun deleteAllData() {
        HistoryDao.getInstance().deleteAllRecord()
        SearchDao.instance.deleteAll()
    }

    private fun initServerEdit(view: View?) {
        mOriginalServerUrl =
            SharedPreferencesUtil.getInstance(activity?.applicationContext)
                .getServer()
        mOriginalServerUrl?.let {
            // Expects the ip:port form that the OK handler writes. Piece 0 fills the IP field and
            // piece 1 fills the port field.
            val serverIpPort = it.split(":")
            view?.findViewById<EditText>(R.id.et_dialog_server_ip)?.setText(serverIpPort[0])
            view?.findViewById<EditText>(R.id.et_dialog_server_port)?.setText(serverIpPort[1])
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removes any pending instance before showing. Exceptions are caught and only their
            // message is logged.
            manager?.beginTransaction()?.remove(this)?.commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e(TAG, it) }
        }
    }
}
