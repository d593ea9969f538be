/*
 * Saves and reads a server address string in one preferences file, through a single instance
 * created on the first getInstance call.
 */
package com.symetia.passenger.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtil
private constructor(context: Context?) {
    private var mSharedPreferences: SharedPreferences? = null

    init {
        // A null context leaves the preferences null, so saveServer then does nothing and
        // getServer returns null.
        mSharedPreferences = context?.getSharedPreferences("SharedPreferencesUtil", Context.MODE_APPEND)
    }

    fun saveServer(serverStr:String){
        val editor = mSharedPreferences?.edit()
        editor?.putString(KEY_SERVER, serverStr)
        // commit writes synchronously on the calling thread.
        editor?.commit()
    }
    fun getServer(): String? {
        // Falls back to a fixed default when nothing has been saved.
        return mSharedPreferences?.getString(KEY_SERVER, "192.168.151.196:6008");
    }


    companion object {
        private var sharedPreferencesUtil: SharedPreferencesUtil? = null
        private var KEY_SERVER: String = "KEY_SERVER"

        fun getInstance(context: Context?): SharedPreferencesUtil {
            // Only the first call's context is used, and later contexts are ignored.
            if (null == sharedPreferencesUtil) {
                sharedPreferencesUtil = SharedPreferencesUtil(context)
            }
            return sharedPreferencesUtil as SharedPreferencesUtil
        }
    }
}
