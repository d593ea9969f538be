/*
 * Application subclass that stores itself in a static reference, opens the greenDAO database and
 * keeps its session, touches the HttpApi singleton, and counts started activities to report
 * whether the app is in the foreground. getInstance and getDaoSession only work after onCreate has
 * run, because both the instance and the lateinit session are set there.
 */
package com.symetia.passenger.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.socks.library.KLog
import com.symetia.passenger.dao.DaoMaster
import com.symetia.passenger.dao.DaoSession
import com.symetia.passenger.network.HttpApi
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PassengerApp : Application(){
    /**
     * Rises on each activity start and falls on each stop. For example, start A gives 1, start B
     * gives 2, and stop A gives 1, so the app still counts as foreground.
     */
    var activityCount: Int = 0

    companion object {
        private var mPassengerApp: PassengerApp? = null
        private var DB_NAME = "passenger.db"

        fun getInstance(): PassengerApp {
            // The cast throws if this is called before onCreate has assigned the instance.
            return mPassengerApp as PassengerApp
        }
    }
    private lateinit var mDaoSession: DaoSession

    fun getDaoSession(): DaoSession {
        return mDaoSession
    }

    override fun onCreate() {
        super.onCreate()
        mPassengerApp = this
        initGreenDao()
        HttpApi.getInstance()

        registLifecycle()
    }

    fun isAppInForeground(): Boolean {
        // True while at least one activity is between onStart and onStop.
        return activityCount > 0
    }

    private fun registLifecycle() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(p0: Activity?, p1: Bundle?) {
            }

            override fun onActivityStarted(p0: Activity?) {
                activityCount += 1
            }

            override fun onActivityResumed(p0: Activity?) {
            }

            override fun onActivityPaused(p0: Activity?) {
            }

            override fun onActivityStopped(p0: Activity?) {
                activityCount -= 1
            }

            override fun onActivitySaveInstanceState(p0: Activity?, p1: Bundle?) {
            }

            override fun onActivityDestroyed(p0: Activity?) {
            }

        })
    }

    fun test() {
        // LAZY keeps this loop idle until job2 calls start. Unconfined runs it on the calling
        // thread until its first delay.
        val job1 = GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.LAZY) {
            var count = 0
            count++
            delay(500)
            while (true) {
                println("count::$count")
                KLog.e("ai", "count::$count")
                count++
                delay(500)
            }
        }

        val job2: Deferred<String> = GlobalScope.async(Dispatchers.IO) {
            job1.start()
            return@async "JaneDoe"
        }

        GlobalScope.launch(Dispatchers.Main) {
            delay(3000)
            // Cancellation takes effect at the loop's next delay suspension.
            job1.cancel()
            val await = job2.await()
            println(await)
            KLog.e("ai", job2.await().toString())
        }
    }

    private fun initGreenDao() {
        val helper = DaoMaster.DevOpenHelper(this, DB_NAME)
        // Opening writableDatabase here creates or opens the file synchronously during onCreate.
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        mDaoSession = daoMaster.newSession()
    }
}
