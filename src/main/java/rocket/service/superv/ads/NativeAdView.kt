package rocket.service.superv.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.belmevia.ads.SxwlNativeAd
import com.belmevia.ads.bean.SxwlError
import com.belmevia.ads.listener.SxwlNativeAdLoadListener
import com.belmevia.ads.req.SxwlNativeRequest
import com.misadex.AdLogger
import com.misadex.AnalyticsReporter
import rocket.service.superv.ads.AdManager.AdPlacement

/** Loads one native ad and shows its title and description. */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var ad: SxwlNativeAd? = null
    private var placement: AdPlacement? = null
    // show() may come before the load ends; the ad is then shown when it arrives.
    private var showWanted = false

    fun loadAd(id: String, placement: AdPlacement) {
        this.placement = placement
        ad?.destroy()
        val nativeAd = SxwlNativeAd(context, SxwlNativeRequest(id, null, 1, null))
        ad = nativeAd
        nativeAd.loadNativeAd(object : SxwlNativeAdLoadListener {
            override fun onFeedLoad(pid: String?) {
                if (ad === nativeAd && showWanted) show()
            }

            override fun onError(error: SxwlError?, pid: String?) {
                AdLogger.instance.logWarn("[${placement.name}] : load failed:$error")
            }
        })
    }

    fun show() {
        showWanted = true
        val data = ad?.nativeListData?.firstOrNull()?.nativeAdData ?: return
        removeAllViews()
        addView(TextView(context).apply { text = "${data.title}\n${data.desc}" })
        placement?.let { AnalyticsReporter.instance.reportShow(it) }
    }

    // The ad is shown as text, with no playback to pause.
    fun pause() {}

    fun resume() {}

    fun destroy() {
        ad?.destroy()
        ad = null
    }
}
