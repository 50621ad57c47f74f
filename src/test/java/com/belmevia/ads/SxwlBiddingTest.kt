/*
 * Robolectric tests for high-value parallel bidding in the interstitial and reward wrappers. A
 * placement's regular slot and its high-value slot load side by side once its recent eCPM samples
 * reach the configured threshold, and the higher answer wins. The tests drive ad fill through the
 * `ad.fill` system property. They read SDK load counts to see which slots were asked. They use the
 * shared EcpmTracker and SxwlStorage singletons, so a test that sets the config clears it
 * afterwards.
 */
package com.belmevia.ads

import android.app.Activity
import com.belmevia.ads.bean.HighValueConfig
import com.belmevia.ads.req.SxwlInterstitialRequest
import com.belmevia.ads.req.SxwlRewardRequest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.ads.recorder
import rocket.service.superv.ads.sdkLoads
import rocket.service.superv.ads.startAds

@RunWith(RobolectricTestRunner::class)
class SxwlBiddingTest {
    /**
     * The pid prefix picks the wrapper: "inter…" builds an interstitial, anything else a reward
     * ad. Both report callbacks into `events` through `recorder`.
     */
    private fun start(act: Activity, pid: String, events: MutableList<String>) =
        if (pid.startsWith("inter")) SxwlInterstitial(act, SxwlInterstitialRequest(pid, null, null), recorder(events)).loadInterstitialAd()
        else SxwlReward(act, SxwlRewardRequest(pid, null, null), recorder(events)).loadRewardAd()

    /**
     * Idles the main looper once, so only callbacks posted by then appear in the returned list.
     */
    private fun load(act: Activity, pid: String) = mutableListOf<String>().also { start(act, pid, it); idle() }

    // data.json's sxwl.high gives inter_main -> inter_high and reward_main -> reward_high, times 3, mep 1 (100 fen).
    @Test
    fun highValueLoadsBesideRegularAndHigherEcpmWins() {
        val act = startAds()
        // Bidding reads this config, so nothing may load before it is in storage.
        idleUntil { SxwlStorage.getInstance().highValueConfig != null }
        for ((pid, hc) in listOf("inter_main" to "inter_high", "reward_main" to "reward_high")) {
            // Three samples of 100 meet times 3 and mep 1 (100 fen), so the high slot is asked
            // too.
            repeat(3) { EcpmTracker.getInstance().recordEcpm(pid, 100) }
            // Trace: 200 vs 300 makes the high slot win. A 300 tie goes to the regular pid. An
            // empty fill makes both fail, and the error 9902 names the regular pid.
            for ((fill, result) in listOf("$pid:200,$hc:300" to "onLoadSuccess:$hc", "$pid:300,$hc:300" to "onLoadSuccess:$pid",
                    "" to "onLoadError:9902,$pid")) {
                System.setProperty("ad.fill", fill)
                val hcLoads = sdkLoads(hc)
                assertEquals(listOf(result), load(act, pid))
                // The high slot is loaded once per request, even when it gets no fill.
                assertEquals(hcLoads + 1, sdkLoads(hc))
            }
        }
    }

    // A 1 s delay that passes before any slot answers: the compare reaches the listener on the main thread.
    @Test
    fun delayedCompareReportsOnTheMainThread() {
        val act = startAds(init = false)
        SxwlStorage.getInstance().highValueConfig = Gson().fromJson("""{"config": [{"pid": "inter_main", "hc": "inter_high",
            "times": 1, "mep": 1, "delay": 1}, {"pid": "reward_main", "hc": "reward_high", "times": 1, "mep": 1, "delay": 1}]}""",
            HighValueConfig::class.java)
        for (pid in listOf("inter_main", "reward_main")) {
            EcpmTracker.getInstance().recordEcpm(pid, 100)
            val events = mutableListOf<String>()
            start(act, pid, events)
            // Real time passes the 1 s delay, yet the list stays empty. The result is posted to
            // the main looper and only arrives when idle() runs it.
            Thread.sleep(1500)
            assertEquals(listOf<String>(), events)
            idle()
            assertEquals(listOf("onLoadSuccess:$pid"), events)
        }
        // Cleared so later tests in the same JVM don't inherit the delayed config.
        SxwlStorage.getInstance().highValueConfig = null
    }

    @Test
    fun shouldParallelWhenLastSamplesAllReachThreshold() {
        val tracker = EcpmTracker.getInstance()
        // Trace of shouldParallel("p", 3, 100): two samples give false and a third gives true. A
        // newest 99 gives false. Three more 500s give true again, so only the last three samples
        // count.
        repeat(2) { tracker.recordEcpm("p", 100) }
        assertFalse(tracker.shouldParallel("p", 3, 100))
        tracker.recordEcpm("p", 100)
        assertTrue(tracker.shouldParallel("p", 3, 100))
        tracker.recordEcpm("p", 99)
        assertFalse(tracker.shouldParallel("p", 3, 100))
        repeat(3) { tracker.recordEcpm("p", 500) }
        assertTrue(tracker.shouldParallel("p", 3, 100))
    }
}
