package rocket.service.superv.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belmevia.ads.http.SxwlHttp
import com.misadex.AdLogger
import com.velrilio.sdk.WindMillAd
import rocket.service.superv.database.AppDatabaseHolder

object AdManager {
    // id is the short "type" value that AnalyticsReporter reports.
    enum class AdPlacement(val id: String) {
        APP_OPEN_AD("open"), INTERSTITIAL_MAIN("inter"), REWARD_FULL_CHECK_IN("reward"),
        BANNER_MAIN("banner"), BANNER_NODE_LIST("banner_list")
    }

    enum class AdState { IDLE, LOADING, LOADED, FAILED }

    @Volatile
    private var initialized = false
    // One pending block per tag, touched on the main thread only.
    private val pending = LinkedHashMap<String, () -> Unit>()
    private val main = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        val appId = AppDatabaseHolder.remoteConfig.sxwlAppIdOrDefault()
        WindMillAd.sharedAds().startWithAppId(context, appId)
        SxwlHttp.queryHighConfig(appId)
        // Started: loads asked for from now on go ahead. Queued loads touch views and activities, so
        // they run on the main thread.
        initialized = true
        main.post {
            val blocks = pending.values.toList()
            pending.clear()
            blocks.forEach { it() }
        }
    }

    fun isInitialized(): Boolean = initialized

    fun whenInitialized(tag: String, block: () -> Unit) {
        if (initialized) block() else pending[tag] = block
    }

    fun onAdDismissed(activity: Activity) {
        RewardAdManager.getInstance().loadRewardAd(activity, AdPlacement.REWARD_FULL_CHECK_IN)
    }

    fun onAdClicked(placement: AdPlacement) {
        AdLogger.instance.logInfo("[${placement.name}] : clicked")
    }
}
