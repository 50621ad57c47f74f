/*
 * Checks the retry timing of the interstitial and reward loaders in Robolectric's virtual time,
 * with an empty fill so no request is ever filled. threeRequests pins each retry to the exact
 * millisecond and checks that nothing follows the failure. The reward test also shows a load
 * timeout ending a retrying load and dropping its pending retry.
 */
package rocket.service.superv.ads

import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.ads.AdManager.AdPlacement

// Nothing fills: three requests 5 s apart (virtual time), then the load fails.
@RunWith(RobolectricTestRunner::class)
class AdRetryTest {
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * Entered just after the first request: at 4999 ms the count is unchanged and at 5000 ms it
     * rises, twice over, and a further minute brings no fourth request.
     */
    private fun threeRequests(pid: String, failed: () -> Boolean) {
        for (n in 1..2) {
            assertEquals(n, sdkLoads(pid))
            assertFalse(failed())
            idleFor(4999)
            assertEquals(n, sdkLoads(pid))
            idleFor(1)
        }
        assertEquals(3, sdkLoads(pid))
        assertTrue(failed())
        idleFor(60_000)
        assertEquals(3, sdkLoads(pid))
    }

    @Test
    fun interstitialTriesThreeTimesThenFails() {
        val act = startAds(fill = "")
        val inter = InterstitialAdManager.getInstance()
        inter.preload(act, AdPlacement.INTERSTITIAL_MAIN)
        idle()
        threeRequests("inter_main") { inter.isFailed(AdPlacement.INTERSTITIAL_MAIN) }
    }

    @Test
    fun rewardTriesThreeTimesThenTimesOut() {
        val act = startAds(fill = "")
        val rewards = RewardAdManager.getInstance()
        val errors = mutableListOf<String>()
        rewards.loadRewardAd(act, AdPlacement.REWARD_FULL_CHECK_IN, 0L, null) { errors += it }
        idle()
        threeRequests("reward_main") { errors.isNotEmpty() }
        assertTrue(errors.single().startsWith("9902,"))
        // A timeout ends a load that is still retrying.
        rewards.loadRewardAd(act, AdPlacement.REWARD_FULL_CHECK_IN, 7000L, null) { errors += it }
        idle()
        idleFor(6999)
        assertEquals(1, errors.size)
        idleFor(1)
        assertEquals("Ad loading timeout", errors.last())
        // The retry that was waiting at the timeout is dropped: only the next load's own requests follow.
        rewards.loadRewardAd(act, AdPlacement.REWARD_FULL_CHECK_IN)
        idle()
        // The timed-out load's third request was due 3 s after its timeout (requests at 0, 5 and
        // 10 s against a 7 s timeout), while this load's own retry is 5 s off, so any extra
        // request within 4999 ms would come from the dropped retry.
        val loads = sdkLoads("reward_main")
        idleFor(4999)
        assertEquals(loads, sdkLoads("reward_main"))
    }
}
