/*
 * Keeps one app-open splash ad through a process-wide singleton. `load` builds an `SxwlSplash`
 * bound to one activity and only fetches it. `show` lays it over that activity's content once it
 * is loaded, fresh and outside every cooldown. The SDK listener moves `state` between IDLE,
 * LOADING, LOADED and FAILED, and both closing and a show error call `reload`, so a new ad is
 * fetched for the same activity once the previous one is done. Showing also checks the
 * interstitial cooldown and the reward manager, and dismissals are reported to `AdManager`.
 */
package rocket.service.superv.ads

import android.app.Activity
import android.view.ViewGroup
import com.sinogist.osm.rkt.R
import com.belmevia.ads.SxwlSplash
import com.belmevia.ads.bean.SxwlError
import com.belmevia.ads.listener.SxwlSdkSplashListener
import com.belmevia.ads.req.SxwlSplashRequest
import com.misadex.AdLogger
import com.misadex.AnalyticsReporter
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.AdManager.AdState
import rocket.service.superv.database.AppDatabaseHolder
import java.lang.ref.WeakReference
import java.util.Date

class AppOpenAdManager private constructor() {

    companion object AppOpenAdManagerCompanion {
        @Volatile private var instance: AppOpenAdManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second read inside `synchronized` stops two threads that both saw null from each
         * creating a manager.
         */
        fun getInstance(): AppOpenAdManager {
            val cur = instance
            if (cur != null) return cur
            return synchronized(this) {
                val cur2 = instance
                if (cur2 != null) return@synchronized cur2
                val created = AppOpenAdManager()
                instance = created
                created
            }
        }
    }

    private var splashAd: SxwlSplash? = null
    /**
     * Moves from IDLE to LOADING in `load`, then to LOADED or FAILED from the listener; `release`
     * and `onClosed` return it to IDLE.
     */
    private var state: AdState = AdState.IDLE
    private var loadedAt = 0L
    /**
     * Zero until the first close, so `isInCooldown` starts out false because the current time
     * minus zero far exceeds the 10000 ms window.
     */
    private var lastShownAt = 0L
    private var showing = false
    private val cooldownMillis = 10000L

    private var activityRef: WeakReference<Activity>? = null

    /**
     * Drops the splash object and its load time so that `load` no longer skips on a stale LOADING
     * or LOADED state.
     */
    private fun release() {
        splashAd?.destroy()
        splashAd = null
        state = AdState.IDLE
        loadedAt = 0
    }

    fun isReady(): Boolean =
        state == AdState.LOADED && (splashAd?.isReady == true) && isFresh()

    // A loaded ad is only used within four hours of loading
    private fun isFresh(): Boolean {
        // 4 * 3600 * 1000 is 14400000 ms, so an ad loaded at time t stops being ready from t +
        // 14400000 on; a `loadedAt` of zero always makes this false.
        return Date().time - loadedAt < 4 * 3600 * 1000
    }

    private fun isInCooldown(): Boolean {
        return System.currentTimeMillis() - lastShownAt < cooldownMillis
    }

    fun load(activity: Activity) {
        if (!AdManager.isInitialized()) {
            AdLogger.instance.logInfo("[AppOpen] : SDK not ready, skipping")
            return
        }

        val adId = AppDatabaseHolder.remoteConfig.appOpenAdId
        if (adId.isEmpty()) {
            AdLogger.instance.logInfo("[AppOpen] : Config Empty")
            state = AdState.FAILED
            return
        }

        // Any activity other than the remembered one discards the old ad, including when none is
        // remembered or it was collected. Because `release` resets `state` to IDLE, an in-flight
        // load for the old activity does not block this one.
        if (activityRef?.get() != activity) {
            release()
        }

        // Only one load runs at a time and a ready ad is kept, so repeated calls from `show` or
        // `reload` for the same activity do nothing.
        if (state == AdState.LOADING || isReady()) {
            AdLogger.instance.logInfo("[AppOpen] : Skip -> LOADING or is Ready, state=$state")
            return
        }

        activityRef = WeakReference(activity)
        state = AdState.LOADING
        val splashRequest = SxwlSplashRequest(adId, null, null)
        splashRequest.disableAutoHideAd = false
        splashRequest.appTitle = activity.getString(R.string.app_name)
        splashRequest.appDesc = activity.getString(R.string.app_open_ad_desc)

        AdLogger.instance.logInfo("[AppOpen] : +load")

        // The splash object of an earlier load, shown or failed, is released before it is replaced.
        splashAd?.destroy()
        // The listener closes over this activity, and it is the one checked before a dismissal is
        // reported.
        splashAd = SxwlSplash(activity, splashRequest, object :
                SxwlSdkSplashListener {
                override fun onLoadSuccess(tag: String?) {
                    state = AdState.LOADED
                    loadedAt = Date().time
                    AdLogger.instance.logInfo("[AppOpen] : load success")
                }

                override fun onLoadError(sxwlError: SxwlError?, tag: String?) {
                    state = AdState.FAILED
                    AdLogger.instance.logWarn("[AppOpen] : load failed:$sxwlError")
                }


                override fun onShow() {
                    AdLogger.instance.logInfo("[AppOpen] : show")
                    AnalyticsReporter.instance.reportShow(AdPlacement.APP_OPEN_AD)
                }

                override fun onShowError(sxwlError: SxwlError?, tag: String?) {
                    showing = false
                    state = AdState.FAILED
                    AdLogger.instance.logWarn("[AppOpen] : show error:$sxwlError")
                    reload()
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        AdManager.onAdDismissed(activity)
                    }
                }

                override fun onClicked() {
                    AdManager.onAdClicked(AdPlacement.APP_OPEN_AD)

                    AdLogger.instance.logInfo("[AppOpen] : clicked")
                    AnalyticsReporter.instance.reportClick(AdPlacement.APP_OPEN_AD)
                }

                override fun onClosed() {
                    // Closing, not showing, starts the cooldown, so `show` refuses for 10000 ms
                    // after the user dismisses the ad.
                    lastShownAt = System.currentTimeMillis()
                    AdLogger.instance.logInfo("[AppOpen] : closed")
                    showing = false
                    state = AdState.IDLE
                    // `reload` passes the remembered activity, which is this same one, so no
                    // release happens and a fresh splash replaces the closed one.
                    reload()
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        AdManager.onAdDismissed(activity)
                    }
                }
            })
        splashAd?.loadAdOnly()
    }

    private fun reload() {
        activityRef?.get()?.let { act ->
            load(act)
        }
    }

    fun show(activity: Activity) {
        // The interstitial cooldown is checked too, so an app-open ad never follows an
        // interstitial closed less than 5000 ms earlier.
        if (isInCooldown() || InterstitialAdManager.getInstance().isInCooldown()) {
            AdLogger.instance.logInfo("[AppOpen] : In Cooldown")
            return
        }
        if (RewardAdManager.getInstance().isRecentlyRewarded()) {
            AdLogger.instance.logInfo("[AppOpen] : Rewarded Recently")
            return
        }
        if (showing) {
            AdLogger.instance.logInfo("[AppOpen] : Showing")
            return
        }
        if (!isReady() || activityRef?.get() != activity) {
            AdLogger.instance.logInfo("[AppOpen] : Ad Not Ready")
            // A show that finds no ready ad, or one built for another activity, only starts a load
            // for this one. The ad appears on a later call.
            load(activity)
            return
        }

        
        AdLogger.instance.logInfo("[AppOpen] : +show")
        // Set before `showAd` so that calls made during display return early; `onClosed` and
        // `onShowError` clear it.
        showing = true
        // The ad is attached to the activity's root content view.
        val adContainer = activity.findViewById<ViewGroup>(android.R.id.content)
        splashAd?.showAd(adContainer)
    }

}
