/*
 * Shows a filled reward ad and checks that the reward is booked once and before the show callback
 * runs. The callback's snapshot already has one more claim and the bytes for the claim count held
 * before the show, and it matches the stored record afterwards. The ready app-open ad is then held
 * back.
 */
package rocket.service.superv.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.TrafficRecord

@RunWith(RobolectricTestRunner::class)
class RewardAdManagerTest {
    @Test
    fun grantsOnceBeforeCallbackThenAppOpenWaits() {
        val act = startAds()
        val open = AppOpenAdManager.getInstance()
        open.load(act); idle()
        val rewards = RewardAdManager.getInstance()
        val p = AdPlacement.REWARD_FULL_CHECK_IN
        var loaded = false
        rewards.loadRewardAd(act, p, 0L, { loaded = true })
        idle()
        assertTrue(loaded)
        val before = AppDatabaseHolder.rewardRecord()
        // The expected grant is the amount for the claim count before this claim.
        val grant = AppDatabaseHolder.rewardBytes(before.count)
        val seen = mutableListOf<TrafficRecord>()
        rewards.showRewardAd(act, p) { seen += AppDatabaseHolder.rewardRecord() }
        idle()
        assertEquals(before.count + 1, seen.single().count)
        assertEquals(before.bytesLeft + grant, seen.single().bytesLeft)
        assertEquals(seen.single(), AppDatabaseHolder.rewardRecord())
        // Just after a reward the ready app-open ad is held back.
        val views = contentViews(act)
        open.show(act)
        assertEquals(views, contentViews(act))
    }
}
