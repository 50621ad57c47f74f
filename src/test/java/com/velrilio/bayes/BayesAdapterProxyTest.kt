/*
 * Robolectric tests for BayesAdapterProxy, which connects the WindMill mediation SDK to the
 * Mercury ad SDK. initializeADN reads appId and apiKey from the extras, plus the OAID from
 * WindMill's custom controller, starts MercuryAD with them and records the outcome in initStatus.
 * Static helpers translate WindMill bidding results into Mercury's win/loss maps and turn a llsid
 * or token into request-id and bidding-token maps.
 */
package com.velrilio.bayes

import com.mercury.sdk.core.config.MercuryAD
import com.velrilio.sdk.WMCustomController
import com.velrilio.sdk.WindMillAd
import com.velrilio.sdk.base.WMBidUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BayesAdapterProxyTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun initializeAdnStartsMercuryWithExtras() {
        // The OAID given here must reach Mercury's privacy controller.
        WindMillAd.sharedAds().adConfig.customController = object : WMCustomController() {
            override fun getDevOaid() = "oaid-1"
        }
        val proxy = BayesAdapterProxy()
        proxy.initializeADN(ctx, mapOf("appId" to "app-1", "apiKey" to "key-1"))
        assertEquals("success", proxy.initStatus)
        assertEquals("app-1" to "key-1", MercuryAD.getAppId() to MercuryAD.getApiKey())
        assertEquals("oaid-1", MercuryAD.getPrivacyController().devOaid)
    }

    @Test
    fun initializeAdnFailsOnBadExtras() {
        // Both null extras and a non-String appId leave a status starting with "failed 3".
        for (extras in listOf(null, mapOf("appId" to 7, "apiKey" to "k"))) {
            val proxy = BayesAdapterProxy()
            proxy.initializeADN(ctx, extras)
            assertTrue(proxy.initStatus, proxy.initStatus.startsWith("failed 3"))
        }
    }

    @Test
    fun castBiddingInfo() {
        val win = mapOf(WMBidUtil.WIN_ECPM to "", WMBidUtil.WINNER_ECPM to "300", WMBidUtil.LOSS_ECPM to "")
        // An empty WIN_ECPM falls back to WINNER_ECPM (300), and an empty loss price passes
        // through unchanged.
        assertEquals(mapOf("bidEcpm" to "300", "lossBidEcpm" to ""), BayesAdapterProxy.castBiddingInfo(true, win))
        val win2 = mapOf(WMBidUtil.WIN_ECPM to "500", WMBidUtil.LOSS_ECPM to "200")
        assertEquals(mapOf("bidEcpm" to "500", "lossBidEcpm" to "200"), BayesAdapterProxy.castBiddingInfo(true, win2))
        // Loss reason to Mercury code: 204→3, 304→4, 900→0, 202→1, 203→2. An unknown or null
        // reason also gives 2.
        val codes = mapOf("204" to 3, "304" to 4, "900" to 0, "202" to 1, "203" to 2, "999" to 2, null to 2)
        for ((reason, code) in codes) {
            val loss = BayesAdapterProxy.castBiddingInfo(false, mapOf(WMBidUtil.REASON to reason))
            assertEquals(reason, mapOf("adExposureFailedReasonCode" to code), loss)
        }
    }

    @Test
    fun requestIdAndBiddingToken() {
        // The Long llsid becomes the string "42". A missing key or null map gives null.
        assertEquals(mapOf("request_id" to "42"), BayesAdapterProxy.getRequestId(mapOf("llsid" to 42L)))
        assertNull(BayesAdapterProxy.getRequestId(mapOf("other" to 1)))
        assertNull(BayesAdapterProxy.getRequestId(null))
        assertEquals(mapOf("sdkInfo" to "tok"), BayesAdapterProxy.getBiddingToken("tok"))
        // A null or empty token gives null instead of a map.
        assertNull(BayesAdapterProxy.getBiddingToken(null))
        assertNull(BayesAdapterProxy.getBiddingToken(""))
    }
}
