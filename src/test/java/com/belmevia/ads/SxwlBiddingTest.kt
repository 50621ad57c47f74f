package com.belmevia.ads

import android.app.Activity
import com.belmevia.ads.req.SxwlInterstitialRequest
import com.belmevia.ads.req.SxwlRewardRequest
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
    private fun load(act: Activity, pid: String): List<String> {
        val events = mutableListOf<String>()
        if (pid.startsWith("inter")) SxwlInterstitial(act, SxwlInterstitialRequest(pid, null, null), recorder(events)).loadInterstitialAd()
        else SxwlReward(act, SxwlRewardRequest(pid, null, null), recorder(events)).loadRewardAd()
        idle()
        return events
    }

    // data.json's sxwl.high gives inter_main -> inter_high and reward_main -> reward_high, times 3, mep 1 (100 fen).
    @Test
    fun highValueLoadsBesideRegularAndHigherEcpmWins() {
        val act = startAds()
        idleUntil { SxwlStorage.getInstance().highValueConfig != null }
        for ((pid, hc) in listOf("inter_main" to "inter_high", "reward_main" to "reward_high")) {
            repeat(3) { EcpmTracker.getInstance().recordEcpm(pid, 100) }
            for ((fill, result) in listOf("$pid:200,$hc:300" to "onLoadSuccess:$hc", "$pid:300,$hc:300" to "onLoadSuccess:$pid",
                    "" to "onLoadError:9902,$pid")) {
                System.setProperty("ad.fill", fill)
                val hcLoads = sdkLoads(hc)
                assertEquals(listOf(result), load(act, pid))
                assertEquals(hcLoads + 1, sdkLoads(hc))
            }
        }
    }

    @Test
    fun shouldParallelWhenLastSamplesAllReachThreshold() {
        val tracker = EcpmTracker.getInstance()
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
