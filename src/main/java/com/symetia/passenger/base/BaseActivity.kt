/*
 * Sets up every subclass screen in a fixed order in onCreate: density and status bar first, then
 * the layout from bindLayout, then EventBus registration, then the subclass's initViews and
 * doBusiness. Each instance stays subscribed to the default EventBus from onCreate to onDestroy.
 * It shows an alarm dialog on the main thread for each EventShowAlert it receives. Permission
 * results are passed on to a PermissionsChecker.
 */
package com.symetia.passenger.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.symetia.passenger.R
import com.symetia.passenger.app.PassengerApp
import com.symetia.passenger.line_detail.FragmnetOnOffAlarmDialog
import com.symetia.passenger.utils.PermissionsChecker
import com.symetia.passenger.utils.ScreenUtil
import com.symetia.passenger.utils.StatusBarUtil
import com.symetia.passenger.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), IBaseView {

    /**
     * Null until onCreate runs, so read it only after that.
     */
    var mPassengerApp: PassengerApp? = null

    val mPermissionsChecker = PermissionsChecker.getInstance()//创建检测权限管理器

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Density and status bar are applied before setContentView, so the layout is inflated
        // after both.
        ScreenUtil.setCustomDensityByShortEdge(this, application)
        StatusBarUtil.setStatusColor(this, true, true, R.color.transparent)
        mPassengerApp = PassengerApp.getInstance()
        // Subclasses supply the layout resource id through bindLayout; initViews runs after this,
        // so its views already exist.
        setContentView(bindLayout())
        registerEventBus()
        initViews()
        doBusiness(this)
    }

    private fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so a repeat call returns early.
        if (EventBus.getDefault().isRegistered(this)) {
            return
        }
        EventBus.getDefault().register(this)
    }

    private fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            return
        }
        EventBus.getDefault().unregister(this)
    }

    fun showToast(toastStr: String) {
        ToastUtils.getInstance().showToast(this, toastStr);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering releases the bus's reference, so alerts are not delivered to a destroyed
        // activity.
        unRegisterEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAlert(eventShowAlert: EventShowAlert) {
        val fragmnetOnOffAlarmDialog = FragmnetOnOffAlarmDialog.getInstance(eventShowAlert.getMessage())
        if (windowManager == null){
            return
        }
        // Showing after the activity is destroyed, finishing or stopped with its state saved, or
        // adding a fragment that is already added, throws. Each case is skipped.
        if (!isDestroyed && !isFinishing && !supportFragmentManager.isStateSaved && fragmnetOnOffAlarmDialog != null && !fragmnetOnOffAlarmDialog.isAdded) {
            fragmnetOnOffAlarmDialog.show(supportFragmentManager, "alert")
        }
    }

    /**
     * The default handling runs first, then the same request code, permissions and grant results
     * go to mPermissionsChecker.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //接收权限检测结果回调
        mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private inline fun <reified T> Activity.startActivity(bundle: Bundle) {
        val intent = Intent(this, T::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private inline fun <reified T> Activity.startActivity() {
        startActivity(Intent(this, T::class.java))
    }

    private inline fun <reified T> Activity.startActivityForResult(bundle: Bundle, requestCode: Int) {
        val intent = Intent(this, T::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

}
