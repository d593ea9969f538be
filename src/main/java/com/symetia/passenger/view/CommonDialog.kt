/*
 * A confirmation dialog fragment that shows the dialog_common_view layout in a centred window that
 * the user cannot dismiss with back or an outside touch. getInstance stores the text in the
 * arguments and onCreate reads it back, so the text survives recreation. Each button first
 * dismisses the dialog and then calls the matching OnDialogListener method. The listener is
 * optional. show is wrapped so that a failed transaction is logged rather than thrown.
 */
package com.symetia.passenger.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.symetia.passenger.R
import com.symetia.passenger.utils.LogManager

/**
 * 描述：通用dialog
 */
class CommonDialog : DialogFragment() {

    /**
     * The system recreates the dialog through its public no-argument constructor; callers use
     * getInstance.
     */
    companion object {
        private val TAG = CommonDialog::class.java.simpleName
        private const val TITLE = "TITLE"

        /**
         * Stores the text under TITLE in the arguments bundle, which the framework keeps when it
         * recreates the fragment.
         */
        fun getInstance(text: String): CommonDialog {
            val commonDialog = CommonDialog()
            val bundle = Bundle()
            bundle.putString(TITLE, text)
            commonDialog.arguments = bundle
            return commonDialog
        }
    }

    private var mTextStr = "" //信息

    private var mOnDialogListener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string.
        mTextStr = arguments?.getString(TITLE).orEmpty()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = activity?.layoutInflater
        var root = layoutInflater?.inflate(R.layout.dialog_common_view, null)
        // The dialog is dismissed before the callback runs. If no listener was set, the click only
        // closes the dialog.
        root?.findViewById<TextView>(R.id.tv_dialog_ok)?.setOnClickListener {
            dismiss()
            mOnDialogListener?.onRightListener()
        }
        root?.findViewById<TextView>(R.id.tv_dialog_cancle)?.setOnClickListener {
            dismiss()
            mOnDialogListener?.onLeftListener()
        }
        // This needs the fragment to be attached to an activity, or the !! throws.
        val dialog = Dialog(activity!!, R.style.dialog_style)
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        // With both flags off, neither back nor a touch outside closes the dialog, so the user
        // closes it through its buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = window.attributes
        window.setGravity(Gravity.CENTER)
        val wm: WindowManager = window.windowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(metrics)
        // The width is two thirds of the real screen width, and the height keeps a 16:9 ratio
        // using integer division. For example, 1080 px gives 720 × 405.
        lp.width = metrics.widthPixels * 2 / 3
        lp.height = lp.width * 9 / 16
        window.attributes = lp
        return dialog
    }

    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        mOnDialogListener = onDialogListener
    }

    /**
     * The left callback belongs to the tv_dialog_cancle button and the right callback to
     * tv_dialog_ok.
     */
    interface OnDialogListener {
        fun onLeftListener()

        fun onRightListener()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removes any pending instance of this fragment before showing it. Any exception from
            // either step is caught and only its message is logged, so the dialog just does not
            // appear.
            manager?.beginTransaction()?.remove(this)?.commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e(TAG, it) }
        }
    }
}
