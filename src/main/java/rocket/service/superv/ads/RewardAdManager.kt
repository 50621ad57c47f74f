/*
 * Loads and shows rewarded ads through the SxwlReward SDK, with one RewardAdLoader per AdPlacement
 * held in a process-wide singleton. loadRewardAd creates or reuses the loader for a placement and
 * starts a load. showRewardAd later asks that same loader to show the ad it holds and stores the
 * reward callback. Each loader moves between the AdState values IDLE, LOADING, LOADED and FAILED,
 * and its load, reward, close and play-error callbacks are posted to the main looper. A load may
 * end by an optional timeout, after at most three requests, or on success; a close or play error
 * hands control to AdManager.onAdDismissed.
 */
package rocket.service.superv.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.belmevia.ads.SxwlAdRewardVerify
import com.belmevia.ads.SxwlReward
import com.belmevia.ads.bean.SxwlError
import com.belmevia.ads.listener.SxwlSdkRewardListener
import com.belmevia.ads.req.SxwlRewardRequest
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

class RewardAdManager private constructor() {
    private val adTag = "ad"
    /**
     * Loaders are created lazily by loadRewardAd and never removed, so a placement's state carries
     * over between loads and shows.
     */
    private val loaders: MutableMap<AdPlacement, RewardAdLoader> = mutableMapOf()
    /**
     * Set to the current time by onPlayEnd, onPlayError and onClosed, and zero until one of them
     * runs.
     */
    private var lastRewardTime = 0L
    private val recentRewardMillis = 10000L
    /**
     * For example, a close at t=100000 makes this true until t=110000; at startup lastRewardTime
     * is 0, so it is false.
     */
    fun isRecentlyRewarded(): Boolean {
        return (System.currentTimeMillis()-lastRewardTime)< recentRewardMillis
    }
    fun loadRewardAd(
        activity: Activity,
        adType: AdPlacement,
        timeoutMillis: Long = 0L,
        loadSuccess: (() -> Unit)? = null,
        error: ((String) -> Unit)? = null,
    ) {
        // Because getOrPut reuses the loader, a repeated call for the same placement meets the
        // LOADING/LOADED guard in performLoad.
        val rewardAdLoader = loaders.getOrPut(adType) { RewardAdLoader(adType) }
        rewardAdLoader.startLoad(activity, loadSuccess, error, timeoutMillis)
    }
    fun showRewardAd(
        activity: Activity,
        adType: AdPlacement,
        reward: (() -> Unit)? = null
    ) {
        // Does nothing if no load was ever requested for this placement.
        loaders[adType]?.show(activity, reward)
    }
    inner class RewardAdLoader(private val adType: AdPlacement) {
        /**
         * Replaced by each request, including retries, and set to null after a close or a play
         * error.
         */
        var rewardAd: SxwlReward? = null
        var state: AdState = AdState.IDLE
        /**
         * Counts failed requests in the current load; performLoad and a successful load reset it
         * to zero.
         */
        var retryCount = 0
        private val maxRetries = 3
        private val retryDelayMillis = 5000L // 5 seconds
        private var rewardCallback: (() -> Unit)? = null
        private var timeoutJob: Job? = null
        /**
         * Pending retries are posted here so that the timeout can drop them all with
         * removeCallbacksAndMessages.
         */
        private val retryHandler = Handler(Looper.getMainLooper())

        /**
         * Belong to the current load; each final outcome (success, last failure, timeout) invokes
         * one of them and then clears both.
         */
        private var loadSuccessCallback: (() -> Unit)? = null
        private var errorCallback: ((String) -> Unit)? = null

        // 清理所有回调
        private fun clearCallbacks() {
            loadSuccessCallback = null
            errorCallback = null
        }

        /**
         * Only LOADED counts, so FAILED and the IDLE state left after a close both report false.
         */
        fun isLoaded(): Boolean {
            return state == AdState.LOADED
        }

        fun startLoad(
            activity: Activity,
            loadSuccess: (() -> Unit)? = null,
            error: ((String) -> Unit)? = null,
            timeoutMillis: Long = 0
        ) {
            performLoad(activity, loadSuccess, error, timeoutMillis)
        }

        private fun performLoad(
            activity: Activity,
            loadSuccessCallback: (() -> Unit)? = null,
            errorCallback: ((String) -> Unit)? = null,
            timeoutMillis: Long
        ) {
            // This check runs before the state guard, so even a loader holding a loaded ad is
            // marked FAILED while the SDK is not initialized.
            if (!AdManager.isInitialized()) {
                val msg = "SDK is not initialized, ${adType.name} return"
                AdLogger.d(adTag, msg)
                state = AdState.FAILED
                errorCallback?.invoke(msg)
                return
            }
            // A load under way takes this caller's callbacks and a loaded ad answers it at once:
            // the preload after a close (AdManager.onAdDismissed) passes none.
            if (state == AdState.LOADING || isLoaded()) {
                AdLogger.d(adTag, "photo show ad Ad $adType is already $state")
                if (isLoaded()) loadSuccessCallback?.invoke() else {
                    this.loadSuccessCallback = loadSuccessCallback
                    this.errorCallback = errorCallback
                }
                return
            }

            // Only REWARD_FULL_CHECK_IN has an ad unit id, read from remote config; any other
            // placement, or an empty id, ends in FAILED and reports through the caller's callback,
            // not the stored ones.
            val adId = when (adType) {
                AdPlacement.REWARD_FULL_CHECK_IN -> {
                    val rewardedId =
                        AppDatabaseHolder.instance.remoteConfig.rewardedAdId
                    if (rewardedId.isEmpty()) {
                        state = AdState.FAILED
                        errorCallback?.invoke("Invalid Id")
                        return
                    }
                    rewardedId
                }
                else -> {
                    AdLogger.d(adTag, "${adType.name} Unsupported")
                    state = AdState.FAILED
                    errorCallback?.invoke("Unsupported")
                    return
                }
            }

            // Past the guard above, callbacks are stored only after every early return. A rejected
            // call leaves the previous load's callbacks in place.
            this.loadSuccessCallback = loadSuccessCallback
            this.errorCallback = errorCallback

            // A zero or negative timeout starts no timer, so the load ends only by success or by
            // running out of retries; a new timed load cancels the previous timer first.
            if (timeoutMillis > 0L) {
                timeoutJob?.cancel()
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeoutMillis)
                    // A timer that fires after success or failure finds a state other than LOADING
                    // and does nothing.
                    if (state == AdState.LOADING) {
                        AdLogger.d(adTag, "${adType.name} Load Timeout")
                        state = AdState.FAILED
                        // The request under way and a retry still waiting end here, so neither
                        // acts on a later load.
                        rewardAd?.destroy()
                        retryHandler.removeCallbacksAndMessages(null)
                        this@RewardAdLoader.errorCallback?.invoke("Ad loading timeout")
                        clearCallbacks()
                    }
                }
            }
            // These are set before the first request, so the listener checks see LOADING and the
            // retry count starts at zero.
            state = AdState.LOADING
            retryCount = 0
            requestRewardAd(activity, adId)
        }

        private fun requestRewardAd(activity: Activity,adId: String) {
            if (retryCount >= maxRetries) {
                state = AdState.FAILED
                AdLogger.d(adTag, "${adType.name} Ad load failed,")
                errorCallback?.invoke("Ad load failed: timeout")
                clearCallbacks()
                return
            }
            // A finished or destroyed activity cannot host the request, so the load fails at once
            // and the timer is cancelled; this also catches a delayed retry whose activity closed
            // during the wait.
            if (activity.isFinishing || activity.isDestroyed) {
                AdLogger.d(adTag, "${adType.name} Fail to load")
                state = AdState.FAILED
                timeoutJob?.cancel()
                errorCallback?.invoke("No valid activity")
                clearCallbacks()
                return
            }

            val req = SxwlRewardRequest(adId, AppDatabaseHolder.getStoredId().toString(), null)
            rewardAd = SxwlReward(activity, req, object : SxwlSdkRewardListener {
                override fun onLoadSuccess(tag: String?) {
                    // Posting to the main thread orders this with the timer and the retry handler,
                    // which also run there; the LOADING check ignores a result that arrives after
                    // a timeout.
                    Handler(Looper.getMainLooper()).post {
                        if (state == AdState.LOADING) {
                            state = AdState.LOADED
                            retryCount = 0
                            timeoutJob?.cancel()
                            AdLogger.d(adTag, "${adType.name} Ad loaded successfully")
                            loadSuccessCallback?.invoke()
                            clearCallbacks()
                        }
                    }
                }

                override fun onLoadError(sxwlError: SxwlError?, tag: String?) {
                    Handler(Looper.getMainLooper()).post {
                        if (state == AdState.LOADING) {
                            AdLogger.d(adTag, "${adType.name} Ad load failed:")
                            // Example: the first error sets retryCount to 1 and retries after 5 s,
                            // the second sets it to 2 and retries again, and the third reaches 3
                            // and fails with the SDK's code and message, so a load makes at most
                            // three requests.
                            retryCount++
                            if (retryCount < maxRetries) {
                                AdLogger.d(adTag, "${adType.name} Retrying ad load, attempt $retryCount")
                                retryHandler.postDelayed({
                                    requestRewardAd(activity, adId)
                                }, retryDelayMillis)
                            } else {
                                state = AdState.FAILED
                                timeoutJob?.cancel()
                                errorCallback?.invoke("${sxwlError?.code},${sxwlError?.msg}")
                                clearCallbacks()
                            }
                        }
                    }
                }

                override fun onPlayStart() {
                    AdLogger.d(adTag, "${adType.name} Ad started")
                    // Play start, end and click are not posted to the main looper and run on
                    // whichever thread the SDK calls them from.
                    AnalyticsReporter.instance.reportShow(adType)
                }

                override fun onPlayEnd() {
                    AdLogger.d(adTag, "${adType.name} Ad end")
                    // The end of playback already opens the recent-reward window, before the close
                    // arrives.
                    lastRewardTime = System.currentTimeMillis()
                }

                override fun onClicked() {
                    AdManager.onAdClicked(adType)
                    AdLogger.d(adTag, "${adType.name} Ad clicked")
                    AnalyticsReporter.instance.reportClick(adType)
                }

                override fun onGetRewarded(
                    transId: String?,
                    verify: SxwlAdRewardVerify?
                ) {
                    Handler(Looper.getMainLooper()).post {
                        AdLogger.d(adTag, "${adType.name} Ad rewarded")
                        // Only the check-in placement grants the stored reward, while the callback
                        // passed to show runs for every placement.
                        if (adType == AdPlacement.REWARD_FULL_CHECK_IN) AppDatabaseHolder.grantReward()
                        rewardCallback?.invoke()
                        AnalyticsReporter.instance.reportReward(adType)
                    }
                }

                override fun onPlayError(sxwlError: SxwlError?, tag: String?) {
                    Handler(Looper.getMainLooper()).post {
                        AdLogger.d(adTag, "${adType.name} Ad display failed:")
                        // FAILED lets the next loadRewardAd for this placement pass the guard and
                        // make a fresh request.
                        rewardAd = null
                        state = AdState.FAILED
                        lastRewardTime = System.currentTimeMillis()
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            AdManager.onAdDismissed(activity)
                        }
                    }
                }

                override fun onClosed() {
                    Handler(Looper.getMainLooper()).post {
                        lastRewardTime = System.currentTimeMillis()
                        AdLogger.d(adTag, "${adType.name} Ad closed")
                        rewardAd = null
                        // IDLE, like FAILED, lets the next performLoad pass the guard; clearing
                        // rewardCallback keeps a later show from reusing this one.
                        state = AdState.IDLE
                        rewardCallback = null
                        // 预加载下一个广告
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            // When the activity is finishing or destroyed, no preload is asked
                            // for.
                            AdManager.onAdDismissed(activity)
                        }
                    }
                }
            })
            rewardAd?.loadRewardAd()
        }

        fun show(
            activity: Activity,
            reward: (() -> Unit)? = null
        ) {
            // Stored before show so that onGetRewarded, which is posted later, finds it.
            rewardCallback = reward
            rewardAd?.show(null)
        }
    }


    companion object {
        /**
         * Volatile together with the second null check inside synchronized lets every thread see a
         * single instance.
         */
        @Volatile private var instance: RewardAdManager? = null

        fun getInstance(): RewardAdManager {
            return instance ?: synchronized(this) {
                instance ?: RewardAdManager().also { instance = it }
            }
        }
    }

}
