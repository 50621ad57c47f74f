/*
 * Sends an install source, a stored numeric id, and ad and connection events to Firebase Analytics
 * through one shared instance. reportSource(context) must run first, because it is the only place
 * that sets the companion's analytics field, and Firebase calls elsewhere are skipped while that
 * field is null. The id and the detected source are handled on separate IO coroutines with no set
 * order between them. Exceptions are swallowed throughout, so reporting never throws to callers.
 */
package com.misadex

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.database.AppDatabaseHolder

class AnalyticsReporter {

    companion object {
        val instance = AnalyticsReporter()
        /**
         * Shared by every instance and null until reportSource(context) assigns it.
         */
        private var analytics: FirebaseAnalytics? = null

        fun getAnalytics(): FirebaseAnalytics? {
            return analytics
        }
    }


    /**
     * Joins the fixed prefix and the source, then uses the result as both the Firebase user id and
     * a log line. For example, "abc" becomes "srtabc". An empty source returns before anything is
     * set.
     */
    private fun reportSource(source: String) {
        try {
            if (source.isEmpty()) return
            val pref = "srt"
            val fullName = pref + source
            analytics?.setUserId(fullName)
            Logger.getInstance().log(fullName)
            // The value is the lowercased name of the source type, or null when getSourceType
            // returns null.
            analytics?.setUserProperty("id_src", InstallSourceProvider.instance.getSourceType()?.name?.lowercase())
        } catch (e: Exception) {
        }
    }

    fun reportSource(context: Context) {
        try {
            // This is assigned before either coroutine starts, so both background blocks see the
            // instance.
            analytics = FirebaseAnalytics.getInstance(context)
            CoroutineLauncher.launchIo {
                try {
                    val db = AppDatabaseHolder.instance
                    var myId = db.getStoredId()
                    // a negative stored id means none has been generated yet
                    if (myId < 0) {
                        myId = IdGenerator.instance.generate()
                        db.setStoredId(myId)
                    }
                    analytics?.setUserProperty("at","$myId")
                } catch (e:Exception) {
                }
            }
            // A saved source is reported at once. Otherwise detection runs on the IO dispatcher,
            // off the caller's thread.
            val sourceText = InstallSourceProvider.instance.getSavedSource()
            if (sourceText.isNotEmpty()) {
                reportSource(sourceText)
            } else {
                CoroutineLauncher.launchIo {
                    val derivedSource = InstallSourceProvider.instance.detectSource(context)
                    // If detection yields an empty string, the private overload returns without
                    // reporting.
                    reportSource(derivedSource)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun reportClick(adFormat: AdPlacement) {
        val param =
            mapOf(
                "type" to adFormat.id
            )
        logEvent("srt_click",param)
    }

    fun reportShow(adFormat: AdPlacement) {
        val param = mapOf(
            "type" to adFormat.id,
        )
        logEvent("srt_show",param)
    }

    fun reportReward(adFormat: AdPlacement) {
        val param = mapOf(
            "type" to adFormat.id,
        )
        logEvent("srt_reward",param)
    }

    fun reportConnection(ms: Int) {
        val param = mapOf(
            "r" to ms,
            "d" to UsageStats.instance.getTotal() / 1000 / 1000,
        )
        logEvent("srt_conn",param)
    }

    fun reportError(e: Throwable) {
        try {
            val log = Logger.getInstance()
            log.recordError(e)
        } catch (error:Exception) {
        }
    }

    /**
     * Whole event is dropped while analytics is null; a null params map sends the event with a
     * null bundle.
     */
    fun logEvent(eventName: String, params: Map<String, Any>?) {
        try {
            analytics?.let { fa ->
                val bundle = params?.let { map ->
                    Bundle().apply {
                        for ((key,value) in map) {
                            when (value) {
                                is String -> putString(key, value)
                                is Int -> putInt(key, value)
                                is Long -> putLong(key, value)
                                is Double -> putDouble(key, value)
                                is Boolean -> putBoolean(key, value)
                                else -> putString(key, value.toString())
                            }
                        }
                    }
                }
                fa.logEvent(eventName, bundle)
            }
        } catch (e:Exception) {
        }
    }
}
