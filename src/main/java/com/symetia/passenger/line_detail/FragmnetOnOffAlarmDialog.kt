/*
 * A dialog three-fifths of the screen wide that shows the PARAM argument and starts the device's
 * default alarm sound as soon as its dialog is built. The OK button closes it, stops the sound and
 * posts MsgEvent.AlarmAcanceled on the default EventBus. Other closes only stop the sound, through
 * onDismiss. getInstance keeps one instance in the companion and replaces its argument on each
 * call.
 */
package com.symetia.passenger.line_detail

import android.app.Dialog
import android.content.DialogInterface
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.symetia.passenger.R
import com.symetia.passenger.entity.MsgEvent
import org.greenrobot.eventbus.EventBus

/**
 * Alarm dialog that plays the default alarm sound until it is closed.
 */
class FragmnetOnOffAlarmDialog : DialogFragment() {
    private var message: String? = null
    /**
     * Kept so that both the OK button and onDismiss can stop the same sound.
     */
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString(PARAM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog_style)
        dialog.setCanceledOnTouchOutside(false)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_getoff_dialog, null)
        dialog.setContentView(contentView)
        val metrics = resources.displayMetrics
        val windowWidth = metrics.widthPixels
        val attr = dialog.window?.attributes
        attr?.width = windowWidth * 3 / 5
        attr?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = attr
        contentView.findViewById<TextView>(R.id.text_message1)?.text = message
        val okTextView = contentView.findViewById<TextView>(R.id.text_ok)
        okTextView?.setOnClickListener {
            dismiss()
            // Stopped here directly as well as in onDismiss, which the dialog's dismiss also
            // reaches.
            ringtone?.stop()
            // Only this button posts the cancel event; back and other closes do not.
            EventBus.getDefault().post(MsgEvent.AlarmAcanceled())
        }
        val alert =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // RingtoneManager.getRingtone returns null when the sound cannot be loaded, and the safe
        // calls then skip play and stop.
        ringtone = RingtoneManager.getRingtone(context, alert)
        // isLooping exists only from API 28; below that the sound is not set to repeat and stops
        // when it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone?.isLooping = true
        }
        ringtone?.play()

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every close stops the sound: back, and the dialog's own close when the screen is built
        // again (rotation), whose new dialog plays it anew.
        ringtone?.stop()
    }

    companion object {
        private const val PARAM = "PARAM"
        private var fragment: FragmnetOnOffAlarmDialog? = null
        fun getInstance(alarmMessage: String): FragmnetOnOffAlarmDialog? {
            if (fragment == null) {
                fragment = FragmnetOnOffAlarmDialog()
            }
            val bundle = Bundle()
            // Unlike FragmentMessageDialog, the argument is replaced on every call, so the shared
            // instance always shows the latest message.
            bundle.putString(PARAM, alarmMessage)
            fragment?.arguments = bundle
            return fragment
        }
    }
}
