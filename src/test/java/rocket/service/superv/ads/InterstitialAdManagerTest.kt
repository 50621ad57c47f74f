package rocket.service.superv.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.ads.AdManager.AdPlacement

@RunWith(RobolectricTestRunner::class)
class InterstitialAdManagerTest {
    @Test
    fun playsFilledAdThenAppOpenWaits() {
        val act = startAds(init = false)
        val inter = InterstitialAdManager.getInstance()
        val p = AdPlacement.INTERSTITIAL_MAIN
        // A preload before the SDK is up waits for it.
        inter.preload(act, p); idle()
        assertFalse(inter.isReady(p))
        AdManager.init(act); idle()
        assertTrue(inter.isReady(p))
        val open = AppOpenAdManager.getInstance()
        open.load(act); idle()
        var finished = 0
        inter.show(act, p) { finished++ }
        idle()
        assertEquals(1, finished)
        assertEquals(1, shows("inter"))
        // For 5 s after an interstitial closes the ready app-open ad is held back.
        val views = contentViews(act)
        open.show(act)
        assertEquals(views, contentViews(act))
    }
}
