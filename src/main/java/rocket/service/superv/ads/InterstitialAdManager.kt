/*
 * Manages interstitial ads per `AdPlacement` through a singleton that holds one `InterstitialSlot`
 * for each placement passed to `preload`. Each slot runs its own load cycle. `startLoad` waits for
 * SDK initialization, resolves the ad id and may arm a timeout, then `requestAd` builds an
 * `SxwlInterstitial` and retries failed loads on the main looper up to the configured limit. All
 * slots share the manager's `lastShownTime`, which each close updates and which this manager and
 * the app-open manager read as a cooldown. Callbacks are stored on the slot and cleared by `reset`
 * once a load fails or a show ends.
 */
package rocket.service.superv.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.belmevia.ads.SxwlInterstitial
import com.belmevia.ads.bean.SxwlError
import com.belmevia.ads.listener.SxwlSdkInterstitialListener
import com.belmevia.ads.req.SxwlInterstitialRequest
import com.misadex.AdLogger
import com.misadex.AnalyticsReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.AdManager.AdState
import rocket.service.superv.database.AppDatabaseHolder
import java.lang.ref.WeakReference

class InterstitialAdManager private constructor() {

    companion object InterstitialManagerCompanion {
        @Volatile
        private var instance: InterstitialAdManager? = null

        fun getInstance(): InterstitialAdManager {
            val cur = instance
            if (cur != null) return cur
            return synchronized(this) {
                val cur2 = instance
                if (cur2 != null) return@synchronized cur2
                val created = InterstitialAdManager()
                instance = created
                created
            }
        }
    }

    /**
     * Slots are created only by `preload`. For a placement never preloaded, `isReady` and
     * `isFailed` report false and `show` does nothing, and it does not call `onShowFinished`
     * either.
     */
    private val slots = mutableMapOf<AdPlacement, InterstitialSlot>()
    private var lastShownTime: Long = 0
    private val cooldownMillis = 5000L

    fun isFailed(placement: AdPlacement): Boolean {
        return slots[placement]?.isFailed() ?: false
    }

    fun isReady(placement: AdPlacement): Boolean {
        return slots[placement]?.isReady() ?: false
    }

    fun isInCooldown(): Boolean {
        // Zero means no interstitial has closed yet; otherwise a close at time t blocks until t +
        // 5000 ms.
        if (lastShownTime == 0L) return false
        return System.currentTimeMillis() - lastShownTime < cooldownMillis
    }

    fun preload(activity: Activity, placement: AdPlacement) {
        slots
            .getOrPut(placement) { InterstitialSlot(placement) }
            .load(activity)
    }

    fun show(
        activity: Activity,
        placement: AdPlacement,
        onShowFinished: (() -> Unit)? = null
    ) {
        slots[placement]?.show(activity, onShowFinished)
    }

    /**
     * Inner so that its listener can write the manager's shared `lastShownTime`.
     */
    inner class InterstitialSlot(private val adType: AdPlacement) {
        var state: AdState = AdState.IDLE
        private var ad: SxwlInterstitial? = null
        var retryCount = 0
        /**
         * Read once when the slot is constructed, so later config changes do not reach an existing
         * slot.
         */
        private val maxRetry = AppDatabaseHolder.remoteConfig.maxAdLoadRetry
        private var activityRef: WeakReference<Activity>? = null
        private var onSuccess: (() -> Unit)? = null
        private var onFailure: ((String) -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null
        private var onShowFinished: (() -> Unit)? = null
        private var timeoutJob: Job? = null

        // Delay before retrying a failed load
        private val retryDelayMillis: Long = 5000L

        fun isReady(): Boolean = state == AdState.LOADED && ad?.isReady == true

        fun isFailed(): Boolean = state == AdState.FAILED

        /**
         * Clears every stored callback and cancels the timeout so a finished load or show cannot
         * fire them again; `state`, `retryCount` and the ad object are left as they are.
         */
        private fun reset() {
            onSuccess = null
            onFailure = null
            onDismiss = null
            onShowFinished = null
            timeoutJob?.cancel()
            timeoutJob = null
        }

        fun load(activity: Activity) {
            // With no callbacks and a timeout of zero, this path never arms a timeout job and
            // reports results only through `state`.
            startLoad(activity, null, null, null, 0L)
        }

        fun show(activity: Activity, onShowFinished: (() -> Unit)?) {
            // Readiness here comes from the SDK object alone, not from `state`. Without a ready ad
            // the caller's callback runs at once, so the caller's flow still continues.
            if (ad?.isReady == true) {
                this.onShowFinished = onShowFinished
                val adData = HashMap<String, String>()
                ad?.show(adData)
            } else {
                onShowFinished?.invoke()
            }
        }

        private fun startLoad(
            activity: Activity,
            onSuccess: (() -> Unit)?,
            onFailure: ((String) -> Unit)?,
            onDismiss: (() -> Unit)?,
            timeoutMs: Long,
        ) {
            if (!AdManager.isInitialized()) {
                AdLogger.instance.logInfo("[${adType.name}] SDK not ready, queuing load")
                
                // The arguments are captured so that the deferred call repeats the same request
                // once `whenInitialized` runs it.
                val pendingLoadData = PendingLoadContext(
                    activity, onSuccess, onFailure, onDismiss, timeoutMs
                )
                
                // Retry the load once the SDK has finished initializing
                AdManager.whenInitialized(adType.name) {
                    AdLogger.instance.logInfo("[${adType.name}] SDK ready, starting load")
                    startLoad(
                        pendingLoadData.activity, pendingLoadData.onSuccess, pendingLoadData.onFailure, pendingLoadData.onDismiss, pendingLoadData.timeout
                    )
                }
                return
            }
            
            // A load in flight or a ready ad is kept, so `preload` can be called repeatedly.
            if (state == AdState.LOADING || isReady()) {
                AdLogger.instance.logInfo("Failed:${state.name}")
                return
            }
            
            // Only INTERSTITIAL_MAIN has an ad id; every other placement fails at once with
            // "Unsupported".
            val adId: String = when (adType) {
                AdPlacement.INTERSTITIAL_MAIN -> AppDatabaseHolder.remoteConfig.fullMainId
                else -> {
                    AdLogger.instance.logWarn("[${adType.name}]")
                    state = AdState.FAILED
                    onFailure?.invoke("Unsupported")
                    return
                }
            }

            if (adId.isEmpty()) {
                AdLogger.instance.logInfo("[${adType.name}] : AdId is empty")
                state = AdState.FAILED
                onFailure?.invoke("Invalid Id")
                return
            }

            this.onSuccess = onSuccess
            this.onFailure = onFailure
            this.onDismiss = onDismiss

            // The timeout acts only while `state` is still LOADING, so a load that already ended
            // is untouched; `onLoadSuccess` and the final load error also cancel it.
            if (timeoutMs > 0) {
                timeoutJob?.cancel()
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeoutMs)
                    if (state == AdState.LOADING) {
                        AdLogger.instance.logInfo("[${adType.name}] : Loading timeout")
                        state = AdState.FAILED
                        this@InterstitialSlot.onFailure?.invoke("load timeout")
                        reset()
                    }
                }
            }

            // `retryCount` restarts at zero for each new cycle, giving every cycle the full
            // `maxRetry` attempts.
            state = AdState.LOADING
            retryCount = 0
            requestAd(activity, adId)
        }

        private fun requestAd(activity: Activity, adId: String) {
            // The listener schedules a retry only while `retryCount` is below `maxRetry`. This
            // guard therefore ends a fresh cycle only when `maxRetry` is zero or negative, before
            // any request is made.
            if (retryCount >= maxRetry) {
                state = AdState.FAILED
                AdLogger.instance.logWarn("[${adType.name}] : Load failed")
                onFailure?.invoke("load failed")
                reset()
                return
            }
            // The previous interstitial, if any, is destroyed before a new one replaces it.
            ad?.destroy()

            activityRef = WeakReference(activity)

            val request = SxwlInterstitialRequest(adId, null, null)
            val adListener = object : SxwlSdkInterstitialListener {
                override fun onLoadError(sxwlError: SxwlError?, tag: String?) {
                    AdLogger.instance.logWarn(
                        "[${adType.name}] : Load error, retry: $retryCount/$maxRetry, error: $sxwlError"
                    )
                    // With `maxRetry` 3, the first error raises the count to 1 and retries, the
                    // second to 2 and retries, and the third to 3 and fails. That makes three
                    // requests in all, spaced 5000 ms apart.
                    retryCount++
                    if (retryCount < maxRetry) {
                        AdLogger.instance.logDebug("[${adType.name}] : Retry load #$retryCount")
                        // Posting to the main looper runs the retry on the main thread.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { requestAd(activity, adId) },
                            retryDelayMillis
                        )
                    } else {
                        timeoutJob?.cancel()
                        state = AdState.FAILED
                        onFailure?.invoke(sxwlError.toString())
                        reset()
                    }
                }

                override fun onPlayError(sxwlError: SxwlError?, tag: String?) {
                    // Clearing the ad makes `show` call `onShowFinished` immediately until a new
                    // load succeeds.
                    ad = null
                    state = AdState.FAILED
                    AdLogger.instance.logWarn("[${adType.name}] : Play error: $sxwlError")
                    // `onShowFinished` runs before `reset` nulls it, so the caller still learns
                    // that the show ended.
                    onShowFinished?.invoke()
                    reset()
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        AdManager.onAdDismissed(activity)
                    }
                }

                override fun onPlayStart() {
                    AdLogger.instance.logInfo("[${adType.name}] : Play start")
                    AnalyticsReporter.instance.reportShow(adType)
                }

                override fun onPlayEnd() {
                    AdLogger.instance.logInfo("[${adType.name}] : Play end")
                }

                override fun onClicked() {
                    AnalyticsReporter.instance.reportClick(adType)
                    AdManager.onAdClicked(adType)
                    AdLogger.instance.logInfo("[${adType.name}] : Clicked")
                }

                override fun onClosed() {
                    // Updates the cooldown shared by all slots and read by the app-open manager.
                    lastShownTime = System.currentTimeMillis()
                    AdLogger.instance.logInfo("[${adType.name}] : Closed")
                    state = AdState.IDLE
                    // Both callbacks run before `reset`, which would otherwise null them.
                    onDismiss?.invoke()
                    onShowFinished?.invoke()
                    // Only the main placement reloads itself after closing, using the activity the
                    // last request was built with if it is still reachable.
                    if (adType == AdPlacement.INTERSTITIAL_MAIN) {
                        reset()
                        activityRef?.get()?.let { freshActivity -> load(freshActivity) }
                    } else {
                        reset()
                    }
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        AdManager.onAdDismissed(activity)
                    }
                }

                override fun onLoadSuccess(tag: String?) {
                    timeoutJob?.cancel()
                    state = AdState.LOADED
                    AdLogger.instance.logInfo(
                        "[${adType.name}] : Load success, retry: $retryCount/$maxRetry"
                    )
                    retryCount = 0
                    // `onSuccess` stays stored after this; `reset` runs only on failure, timeout
                    // or the end of a show.
                    onSuccess?.invoke()
                }
            }
            ad = SxwlInterstitial(activity, request, adListener)
            ad?.loadInterstitialAd()
        }

    }

    /**
     * Holds `startLoad`'s arguments while a load waits for SDK initialization.
     */
    private data class PendingLoadContext(
        val activity: Activity,
        val onSuccess: (() -> Unit)?,
        val onFailure: ((String) -> Unit)?,
        val onDismiss: (() -> Unit)?,
        val timeout: Long
    )
}
