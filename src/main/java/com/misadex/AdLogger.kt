/*
 * Ad logging under the tag Ads at three levels. The companion's d uses the caller's tag and logs
 * null as empty.
 */
package com.misadex

import android.util.Log

class AdLogger {
    companion object {
        private const val TAG = "Ads"
        val instance = AdLogger()

        fun d(tag: String, msg: String?) {
            Log.d(tag, msg ?: "")
        }
    }

    fun logInfo(m: String) {
        Log.i(TAG, m)
    }

    fun logWarn(m: String) {
        Log.w(TAG, m)
    }

    fun logDebug(m: String) {
        Log.d(TAG, m)
    }
}
