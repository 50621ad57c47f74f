package rocket.service.superv.ads

import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import rocket.service.superv.AppHarness.idle

@RunWith(RobolectricTestRunner::class)
// Instrumented, the cooldown reads Robolectric's virtual clock, which starts near 0 and is moved past it first.
@Config(instrumentedPackages = ["rocket.service.superv.ads.AppOpenAdManager"])
class AppOpenAdManagerTest {
    // The 4-hour freshness is not tested: the manager reads Date(), which no test can move on.
    @Test
    fun loadsOnceSdkReadyShowsThenCoolsDown() {
        idleMainLooper(10, SECONDS)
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
        // Past the cooldown, another activity gets no ad built for the first one: it loads its own, then shows it.
        idleMainLooper(10, SECONDS)
        val other = startAds(init = false)
        val otherViews = contentViews(other)
        open.show(other)
        assertEquals(otherViews, contentViews(other))
        idle()
        assertEquals(3, sdkLoads("open_main"))
        open.show(other)
        assertEquals(otherViews + 1, contentViews(other))
    }
}
