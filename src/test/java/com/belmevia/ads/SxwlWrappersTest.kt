/*
 * Robolectric tests for the ad wrappers. They cover preloading and reuse, the load-once prio
 * interstitial, the splash and native wrappers, and the crash reporter. Each test builds a fresh
 * AppCompatActivity and resets `ad.fill` to the harness default. Results are checked through the
 * callback names that `recorder` writes into `events` and through SDK load counts per pid. The
 * prevLoad test also sends the preloader's handler a tick by hand, to show it drops a destroyed
 * activity.
 */
package com.belmevia.ads

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belmevia.ads.constant.SxwlConstants
import com.belmevia.ads.req.SxwlInterstitialRequest
import com.belmevia.ads.req.SxwlNativeRequest
import com.belmevia.ads.req.SxwlSplashRequest
import com.belmevia.ads.utils.CrashHandlerUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rocket.service.superv.AppHarness
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.ads.recorder
import rocket.service.superv.ads.sdkLoads

@RunWith(RobolectricTestRunner::class)
class SxwlWrappersTest {
    private lateinit var act: AppCompatActivity
    /**
     * Shared by all callbacks in one test. JUnit makes a new instance per test, so it starts
     * empty.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // Tests before this one may have changed the property, so the default fill is restored
        // first.
        System.setProperty("ad.fill", AppHarness.FILL)
        act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun prevLoadPreparesAdsThatWrappersReuse() {
        val pre = SxwlPrevLoad.instance()
        // The arguments are the reward pid, the interstitial pid and the full-screen pid. The
        // full-screen pid is empty here, and no full-screen ad is prepared for it.
        pre.startAdPreviously("reward_main", "inter_main", "", act)
        idleUntil { pre.prevRewardAd?.isReady == true && pre.prevInterstitialAd?.isReady == true }
        assertNull(pre.prevFullScreenAd)
        assertNotNull(pre.rewardOptions[SxwlConstants.BUSTRANSID_KEY])
        // The prepared reward ad is handed out once. The next call finds none left.
        assertNotNull(pre.getAdReward())
        assertNull(pre.getAdReward())
        val loads = sdkLoads("inter_main")
        SxwlInterstitial(act, SxwlInterstitialRequest("inter_main", null, null), recorder(events)).loadInterstitialAd()
        idle()
        assertEquals(listOf("onLoadSuccess:inter_main"), events)
        // The load count is unchanged, so the wrapper served the preloaded interstitial without a
        // new SDK request.
        assertEquals(loads, sdkLoads("inter_main"))
        // Once its activity is destroyed, a tick loads nothing with it and lets it go.
        val gone = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        pre.startAdPreviously("", "", "none", gone.get())
        // "none" has no fill. The test waits for two loads of it while the activity is alive.
        idleUntil { sdkLoads("none") == 2 }
        gone.destroy()
        // Message 1000 is the tick. Sent after destroy, it leaves the load count at 2 and clears
        // the stored activity.
        pre.handler.sendEmptyMessage(1000); idle()
        assertEquals(2, sdkLoads("none"))
        assertNull(pre.activity)
    }

    @Test
    fun prioLoadsOnceAndShows() {
        val prio = SxwlPrio(act, SxwlInterstitialRequest("inter_main", null, null), recorder(events))
        val loads = sdkLoads("inter_main")
        // The second loadAd reports success again without a new SDK load (only +1 in all).
        prio.loadAd(); idle()
        prio.loadAd()
        prio.show(HashMap<String, String>()); idle()
        // The ad was used by the first show, so this show reports error 9903 for the pid.
        prio.show(act, HashMap<String, String>()); idle()
        assertEquals(listOf("onLoadSuccess:inter_main", "onLoadSuccess:inter_main", "onPlayStart", "onPlayEnd", "onClosed",
            "onLoadError:9903,inter_main"), events)
        assertEquals(loads + 1, sdkLoads("inter_main"))
    }

    @Test
    fun splashLoadsAndShowsInContainer() {
        val box = FrameLayout(act)
        // With auto-hide off, the title and description are drawn into the container as one
        // TextView, joined by a newline.
        val req = SxwlSplashRequest("open_main", null, null).apply { appTitle = "T"; appDesc = "D"; disableAutoHideAd = true }
        SxwlSplash(act, req, recorder(events)).loadAndShow(box); idle()
        assertEquals(listOf("onLoadSuccess:open_main", "onShow", "onClosed"), events)
        assertEquals("T\nD", (box.getChildAt(0) as TextView).text.toString())
        // An unfilled pid makes loadAdOnly report error 9902.
        SxwlSplash(act, SxwlSplashRequest("none", null, null), recorder(events)).loadAdOnly(); idle()
        assertEquals("onLoadError:9902,none", events.last())
    }

    @Test
    fun nativeAdLoadsItsList() {
        // The third argument asks for 2 items. The list stays empty until the load completes.
        val ad = SxwlNativeAd(act, SxwlNativeRequest("banner_main", null, 2, null))
        assertTrue(ad.nativeListData.isEmpty())
        ad.loadNativeAd(recorder(events)); idle()
        assertEquals(listOf("onFeedLoad:banner_main"), events)
        assertEquals(listOf("Ad banner_main", "Ad banner_main"), ad.nativeListData.map { it.nativeAdData.title })
        // A null count with an unfilled pid reports onError 9902 rather than an empty feed.
        SxwlNativeAd(act, SxwlNativeRequest("none", null, null)).loadNativeAd(recorder(events)); idle()
        assertEquals("onError:9902,none", events.last())
    }

    @Test
    fun reportCrashKeepsTheWholeTrace() {
        val util = CrashHandlerUtil.getInstance()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // init installs the util as the default handler. Restoring the previous one keeps it from
        // catching crashes in other tests.
        util.init(act)
        Thread.setDefaultUncaughtExceptionHandler(previous)
        // A null throwable is not reported.
        assertFalse(util.reportCrash(null))
        assertTrue(util.reportCrash(RuntimeException("outer", IllegalStateException("inner cause"))))
        // The stored trace includes the cause's message as well as the outer one.
        assertTrue(util.stackTrace.contains("outer") && util.stackTrace.contains("inner cause"))
        // The report goes to the log, one JSON line.
        val report = JSONObject(ShadowLog.getLogsForTag(CrashHandlerUtil.TAG).single().msg)
        // errMsg carries the same trace, and the code is -1.
        assertEquals(listOf(act.packageName, util.stackTrace, -1), listOf(report["packageName"], report["errMsg"], report["code"]))
        // An uncaught exception is reported, then handed to the handler that was there before.
        val handed = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed += e }
        // Calling init again records the lambda above as the handler to pass crashes on to.
        util.init(act)
        val crash = RuntimeException("uncaught")
        util.uncaughtException(Thread.currentThread(), crash)
        Thread.setDefaultUncaughtExceptionHandler(previous)
        assertEquals(listOf<Throwable>(crash), handed)
    }
}
