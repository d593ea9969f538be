/*
 * A message dialog two-fifths of the screen wide and two-thirds as tall as it is wide, which a tap
 * outside does not close. Its text comes from the MESSAGE argument, or the
 * line_detail_switch_message string when there is none. getInstance hands out one instance kept in
 * the companion, and show removes it from the manager before showing it again, logging any failure
 * instead of throwing.
 */
package com.symetia.passenger.line_detail

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.symetia.passenger.R
import com.symetia.passenger.utils.LogManager

class FragmentMessageDialog : DialogFragment() {
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString(PARAM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog_style)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_line_detail_dialog, null)
        dialog.setContentView(contentView)
        val metrics: DisplayMetrics = resources.displayMetrics
        val windowWidth = metrics.widthPixels
        val attr: WindowManager.LayoutParams = dialog.window.attributes
        // E.g. a 1080px-wide screen gives a 432px-wide, 288px-tall dialog.
        attr.width = windowWidth * 2 / 5
        attr.height = attr.width * 2 / 3
        dialog.window.attributes = attr
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val textMessage = contentView?.findViewById<TextView?>(R.id.text_message)
        val finalMessage: String = message
            ?: resources.getString(R.string.line_detail_switch_message)
        textMessage?.text = finalMessage

        return dialog
    }


    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Here the removal is queued with commit() rather than run at once, and an exception
            // from it or from show is only logged.
            manager?.beginTransaction()?.remove(this)?.commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e("show", it) }
        }

    }


    companion object {
        private const val PARAM = "MESSAGE"
        /**
         * Held statically, so every caller of getInstance gets this same instance.
         */
        private var fragment: FragmentMessageDialog? = null
        fun getInstance(message:String?=null): FragmentMessageDialog? {
            if (fragment == null) {
                fragment =
                    FragmentMessageDialog()
            }
            val bundle = Bundle()
            // A null message leaves the earlier arguments in place, so a reused instance keeps
            // showing the last message passed; the default string applies only while none was ever
            // given.
            if (message != null) {
                bundle.putString(PARAM, message)
                fragment?.arguments = bundle
            }
            return fragment
        }
    }
}
