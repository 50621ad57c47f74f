/*
 * Singleton that logs to the tag App: info for messages, and error with the stack trace for
 * throwables.
 */
package com.misadex

import android.util.Log

class Logger {
    companion object {
        private val instance = Logger()
        fun getInstance(): Logger = instance
    }

    fun log(msg: String) {
        Log.i("App", msg)
    }

    fun recordError(e: Throwable) {
        Log.e("App", "error", e)
    }
}
