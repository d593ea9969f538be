/*
 * Runs a polling loop that checks two passenger reminders stored in Constant fields every 20
 * seconds: a boarding alarm for a bus reaching a chosen station, and a get-off alarm for the rider
 * nearing a destination station. onCreate starts the loop on a MainScope coroutine. Each pass
 * first clears any alarm older than its time window, then getOn asks LineDetailViewModel for
 * arrival info and getOff compares a fresh location fix with the stored station coordinates. When
 * an alarm fires, the message goes out as an EventShowAlert if the app is in the foreground and as
 * a system notification otherwise, and the alarm's ids are reset to -1 so it fires once.
 */
package com.symetia.passenger.line_detail

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Binder
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager

import androidx.core.app.NotificationCompat

import com.amap.api.location.AMapLocationClient
import com.socks.library.KLog
import com.symetia.passenger.R
import com.symetia.passenger.app.PassengerApp
import com.symetia.passenger.base.EventShowAlert
import com.symetia.passenger.history.view.MainActivity
import com.symetia.passenger.utils.BusComparator
import com.symetia.passenger.utils.Constant
import com.symetia.passenger.utils.Location
import com.symetia.passenger.utils.LocationManager

import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PassengerAlarmService : Service() {

    /**
     * Created in onCreate and read through ?., so a null model makes getOn send no request.
     */
    var viewModel: LineDetailViewModel? = null
    /**
     * MainScope dispatches on the main thread, so the polling loop runs there, while getOn and
     * getOff launch Dispatchers.IO children of this same scope, and onDestroy cancels them all
     * together.
     */
    var scope: CoroutineScope = MainScope()
    /**
     * One binder per service instance, returned to every client in onBind.
     */
    private val mBinder: LocalBinder = LocalBinder()
    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        //初始化viewModel
        viewModel = LineDetailViewModel(application)
        // Channels are created before the loop starts, so they exist when the first notification
        // is posted.
        createChannel()
        //启动协程
        scope.launch {

            //单位毫秒
            val timeInterval = 20000L
            //循环
            while (isActive) {
                KLog.e("ai", "    协程。。。" + Thread.currentThread().name)
                //暂停
                delay(timeInterval)
                // Because delay comes first, the first check happens 20,000 ms after onCreate, not
                // immediately.
                val currentTime = System.currentTimeMillis()
                //可以上车的时间间隔
                val onSpan: Long = 2 * 60 * 60 * 1000
                //下车
                val offSpan: Long = 12 * 60 * 1000
                //如果现在的时间大于预约上车时间2小时后，取消
                if (currentTime - Constant.getOnAlarmSettingTime > onSpan) {
                    // onSpan is 2*60*60*1000 = 7,200,000 ms, so a boarding alarm set at time T is
                    // cleared on the first pass after T + 7,200,000. Only ids and names are reset,
                    // and the setting time is kept.
                    Constant.getOnAlarmStationId = -1
                    Constant.getOnAlarmLineId = -1
                    Constant.getOnAlarmLineName = ""
                    Constant.getOnAlarmStationName = ""
                }
                //如果现在的时间大于预约下车时间的12分钟后，取消
                if (currentTime - Constant.getOffAlarmSettingTime > offSpan) {
                    // offSpan is 12*60*1000 = 720,000 ms, so a get-off alarm lives about 12
                    // minutes, checked at 20-second granularity.
                    Constant.getOffAlarmLineId = -1
                    Constant.getOffAlarmStationId = -1
                    Constant.getOffAlarmLineName = ""
                    Constant.getOffAlarmStationName = ""
                }
                //读取上车状态
                getOn()
                //读取下车状态
                getOff()
            }
        }
    }


    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not stored.
     */
    @SuppressLint("CheckResult")
    private fun getOn() {
        // Returns without a request when either id holds the -1 sentinel or the alarm's city
        // differs from Constant.cityId. A city mismatch skips the check without clearing the
        // alarm, which then expires only by its time window.
        if (Constant.getOnAlarmLineId == -1 ||
            Constant.getOnAlarmStationId == -1 ||
            Constant.cityId != Constant.getOnAlarmCityId
        ) {
            return
        } else {
            scope.launch(Dispatchers.IO) {
                KLog.e("ai", "上车 协程。。。" + Thread.currentThread().name)
                viewModel?.getBusArrivalInfoToSpecifiedStation(
                    arrayOf(Constant.getOnAlarmLineId),
                    arrayOf(Constant.getOnAlarmLineDirection),
                    arrayOf(Constant.getOnAlarmStationId)
                )?.subscribeOn(Schedulers.io())
                    ?.subscribe({ arrivalResult ->
                        arrivalResult.busList?.let {
                            if (it.isNotEmpty()) {
                                // isNotEmpty guards the [0] index, and sortedWith returns a new
                                // list whose first element under BusComparator's ordering is the
                                // only bus examined.
                                it.sortedWith(BusComparator())[0].let {
                                    //剩余时间
                                    val remainingTime = it.timeMinuteRemaining
                                    //剩余距离
                                    val distanceRemaining = it.distanceRemaining
                                    //还剩站数
                                    val stationsRemaining = it.stationsRemaining
                                    // Fires when that bus reports 2 or fewer minutes remaining: 3
                                    // waits for a later pass, 2 triggers. Distance and stations
                                    // remaining are read but do not affect the decision.
                                    if (remainingTime <= 2) {
                                        val message = String.format(
                                            getString(R.string.bus_arriving_message),
                                            Constant.getOnAlarmLineName,
                                            Constant.getOnAlarmStationName,
                                            getString(
                                                R.string.bus_arriving_message_inline_board
                                            )
                                        )
                                        // When the app is in the foreground, the message goes to
                                        // EventBus subscribers as an EventShowAlert; otherwise it
                                        // becomes a system notification.
                                        if (PassengerApp.getInstance().isAppInForeground()) {
                                            val event = EventShowAlert(message)
                                            EventBus.getDefault().post(event)
                                        } else {
                                            showNotification(createNotification(message))
                                        }
                                        //重置上车预警设置
                                        Constant.getOnAlarmLineId = -1
                                        // With the ids back at -1, the next getOn returns early,
                                        // so one arrival produces one alert.
                                        Constant.getOnAlarmStationId = -1
                                        Constant.getOnAlarmLineName = ""
                                        Constant.getOnAlarmStationName = ""
                                    }
                                }
                            }
                        }
                    }, { error ->
                        KLog.e("ai", "error:" + error.message)
                    })
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun getOff() {
        if (Constant.getOffAlarmLineId == -1 ||
            Constant.getOffAlarmStationId == -1 ||
            Constant.cityId != Constant.getOffAlarmCityId
        ) {
            return
        } else {
            scope.launch(Dispatchers.IO) {
                KLog.e("ai", "下车 协程。。。" + Thread.currentThread().name)
                // A new AMapLocationClient is created on each pass while the get-off alarm is
                // active, and the fix arrives in the callback below.
                val mLocationClient = AMapLocationClient(application)
                LocationManager.getLocation(
                    mLocationClient
                ) { location: Location ->
                    if (Constant.getOffAlarmStationLongitude <= 0.0
                        || Constant.getOffAlarmStationLatitude <= 0.0
                    ) {
                        // A zero or negative stored longitude or latitude ends the callback
                        // without an alert.
                        return@getLocation
                    }
                    //计算距离
                    val distance = LocationManager.getDistanceBetweenLocation(
                        location.longitude,
                        location.latitude,
                        Constant.getOffAlarmStationLongitude,
                        Constant.getOffAlarmStationLatitude
                    ).toInt()
                    //距离目的地站点700米以内时为到达
                    if (distance > 700) {
                        // The distance is truncated by toInt(), so 700.9 becomes 700 and counts as
                        // arrived, while 701.0 returns and waits for the next 20-second pass.
                        return@getLocation
                    }
                    // Uses the same message format as boarding, with the get-off inline text as
                    // the third argument.
                    val message = String.format(
                        getString(R.string.bus_arriving_message),
                        Constant.getOffAlarmLineName,
                        Constant.getOffAlarmStationName,
                        getString(
                            R.string.bus_arriving_message_inline_get_off
                        )
                    )
                    if (PassengerApp.getInstance().isAppInForeground()) {
                        val event = EventShowAlert(message)
                        EventBus.getDefault().post(event)
                    } else {
                        showNotification(createNotification(message))
                    }
                    //重置下车预警
                    Constant.getOffAlarmLineId = -1
                    // Resetting the ids makes later getOff calls return early, so the alarm fires
                    // once.
                    Constant.getOffAlarmStationId = -1
                    Constant.getOffAlarmLineName = ""
                    Constant.getOffAlarmStationName = ""
                }
            }
        }
    }


    /**
     * Lets a bound client in the same process read server to reach this service instance directly.
     */
    inner class LocalBinder : Binder() {
        val server: PassengerAlarmService
            get() = this@PassengerAlarmService
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope ends the while(isActive) loop at its next delay and cancels the
        // child coroutines started by getOn and getOff.
        scope.cancel()
        stopForeground(true)
    }

    fun initWindow() {

        // 获取WindowManager
        val mWindowManager =
            this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Builds a Dialog from the service context and places its window in the service's
        // WindowManager, with an overlay type set below.
        val dialog = Dialog(this)
        val window = dialog.window

        window!!.setWindowManager(mWindowManager, null, null)
        // requestFeature has to be called before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        window.decorView

        window!!.setContentView(
            LayoutInflater.from(this)
                .inflate(R.layout.layout_getoff_dialog, null)
        )
        // 设置背景透明
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // 音量键控制媒体音量
        window!!.setVolumeControlStream(AudioManager.STREAM_MUSIC)
        // A service has no window token, so the dialog goes in an overlay window (the
        // SYSTEM_ALERT_WINDOW right).
        window.setType(if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE)

        dialog.show()
    }

    /**
     * 创建通知
     */
    private fun createNotification(msg: String, isShowIcon: Boolean = true): Notification {
        // isShowIcon picks the channel: true uses the high-importance bus channel with sound,
        // vibration and icons, and false uses the silent forground channel at minimum priority.
        val buidler =
            NotificationCompat.Builder(this, if (isShowIcon) "bus" else "forground")
        if (isShowIcon) {
            buidler.setOngoing(true)
            // The pattern alternates off and on in milliseconds: no delay, then three 200 ms
            // buzzes, each followed by a 300 ms pause.
            buidler.setVibrate(longArrayOf(0, 200, 300, 200, 300, 200, 300))
            buidler.setSmallIcon(R.drawable.icon_logo_mini)
            buidler.setDefaults(Notification.DEFAULT_SOUND)
            buidler.setLargeIcon(
                BitmapFactory.decodeResource(
                    this.resources,
                    R.mipmap.ic_launcher
                )
            )
            buidler.setContentTitle(getString(R.string.bus_arrival_message))
            buidler.setContentText(msg)
        } else {
            buidler.priority = Notification.PRIORITY_MIN
        }

        // 设置通知时间
        buidler.setWhen(System.currentTimeMillis())
        // 设置点击通知时是否自动消失
        buidler.setAutoCancel(true)
        //点击通知打开主界面
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alert,
        // updating its intent rather than creating another.
        buidler.setContentIntent(PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT))

        val notification = buidler.build()
        // Assigning replaces every flag bit the builder set, including the ongoing bit from
        // setOngoing, and leaves only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        return notification
    }

    /**
     * 创建通道
     */
    private fun createChannel() {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id
        // and this method creates nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The forground channel is silent and hidden: IMPORTANCE_NONE, no sound, lights or
            // vibration, and secret on the lock screen.
            val channel = NotificationChannel(
                "forground",
                getString(R.string.bus_arrival_notificatin_message),
                NotificationManager.IMPORTANCE_NONE
            )
            channel.setSound(null, null)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.lockscreenVisibility =
                Notification.VISIBILITY_SECRET
            mNotificationManager.createNotificationChannel(channel)

            // The bus channel uses IMPORTANCE_HIGH with the same vibration pattern as the
            // notification, since on API 26 and above the channel's settings govern the alert.
            val notificationChannel = NotificationChannel(
                "bus",
                getString(R.string.bus_arrival_notificatin_message),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.vibrationPattern = longArrayOf(0, 200, 300, 200, 300, 200, 300)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * 显示通知
     */
    internal fun showNotification(notification: Notification) {
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 1 means each new alert replaces any earlier one still shown, so boarding
        // and get-off alerts never appear side by side.
        mNotificationManager.notify(1, notification)
    }
}
