package rocket.service.superv.ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.AppHarness.idle

@RunWith(RobolectricTestRunner::class)
class AppOpenAdManagerTest {
    // The 4-hour freshness is not tested: the manager reads Date(), which no test can move on.
    @Test
    fun loadsOnceSdkReadyShowsThenCoolsDown() {
        val act = startAds(init = false)
        val views = contentViews(act)
        val open = AppOpenAdManager.getInstance()
        open.load(act); idle()
        assertEquals(0, sdkLoads("open_main"))
        AdManager.init(act); idle()
        open.load(act); idle()
        assertEquals(1, sdkLoads("open_main"))
        open.show(act)
        assertEquals(views + 1, contentViews(act))
        idle()
        // Shown, closed (the splash hides itself) and the next ad loaded.
        assertEquals(1, shows("open"))
        assertEquals(views, contentViews(act))
        assertEquals(2, sdkLoads("open_main"))
        // Within 10 s of the close the ready ad stays unshown.
        open.show(act); idle()
        assertEquals(views, contentViews(act))
        assertEquals(1, shows("open"))
    }
}
