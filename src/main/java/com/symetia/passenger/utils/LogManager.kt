/*
 * Provides static wrappers around android.util.Log that drop every message while isDebug is false.
 * The one-argument forms use this class's simple name as the tag.
 */
package com.symetia.passenger.utils

import android.util.Log

class LogManager private constructor() {

    init {
        // Together with the private constructor, the throw stops any instance from being created,
        // so only the companion members can be used.
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        /**
         * This is a public var that starts as true, so callers can turn off all logging at
         * runtime.
         */
        var isDebug = true
        //日志
        private val TAG = LogManager::class.java.simpleName

        fun i(msg: String) {
            if (isDebug) Log.i(TAG, msg)
        }

        fun d(msg: String) {
            if (isDebug) Log.d(TAG, msg)
        }
        
        fun e(msg: String) {
           if (isDebug) Log.e(TAG, msg)
       }
        
        fun v(msg: String) {
            if (isDebug) Log.v(TAG, msg)
        }

        fun i(tag: String, msg: String) {
            if (isDebug) Log.i(tag, msg)
        }

        fun d(tag: String, msg: String) {
            if (isDebug) Log.d(tag, msg)
        }

        fun e(tag: String, msg: String) {
            if (isDebug) Log.e(tag, msg)
        }

        fun v(tag: String, msg: String) {
            if (isDebug) Log.v(tag, msg)
        }

        /**
         * The tag argument is ignored here; the message is logged at info level under the fixed
         * tag "customtag".
         */
        fun c(tag: String, msg: String) {
            if (isDebug) Log.i("customtag", msg)
        }
    }
}
