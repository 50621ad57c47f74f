/*
 * Drives the home screen's high-speed traffic claim under Robolectric's virtual clock. A claim
 * clicks the button, waits for the toast and returns its text. The tests check the amount offered
 * and granted per claim, the minute the button stays hidden, the end of claims after the tenth and
 * how validity is rounded. RewardLoadFailureTest checks that a reward ad that never loads grants
 * nothing and leaves the screen usable, also when the fragment is detached while the ad is
 * loading.
 */
package rocket.service.superv.ui

import android.view.View
import com.sinogist.osm.rkt.R
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.AppHarness.visibleTexts
import rocket.service.superv.database.AppDatabaseHolder

@RunWith(RobolectricTestRunner::class)
// Instrumented, the home screen and the traffic record read Robolectric's virtual clock, so minutes and days pass at once.
@Config(instrumentedPackages = ["rocket.service.superv.ui.HomeFragment", "rocket.service.superv.database.AppDatabaseHolder"])
class HomeFragmentTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so it reads the activity set by the running test.
     */
    private val button get() = activity.view<View>(R.id.get_high_speed_traffic)
    private fun traffic() = listOf(activity.text(R.id.high_speed_traffic_remaining), activity.text(R.id.high_speed_traffic_validity))

    private fun claim(): String {
        button.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast is reset so that the next claim waits for a new one.
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    @Test
    fun rewardClaimGrantsTrafficAndHidesTheButtonForAMinute() {
        activity = launchReady()
        assertEquals(listOf("Ad banner_main\neCPM 100 fen"), visibleTexts(activity.view(R.id.banner_container)))
        assertEquals(listOf("High-speed traffic: 0", "Valid for: -"), traffic())
        assertEquals("Get 10 MB of high-speed traffic", activity.text(R.id.get_high_speed_traffic_text))
        // Claim n grants 10·n MB: 10 MB now, 20 MB offered next, and 90 and 100 MB as the ninth
        // and tenth claims below.
        assertEquals("You received 10 MB of high-speed access", claim())
        assertEquals(listOf("High-speed traffic: 10 MB", "Valid for: 1 days"), traffic())
        assertEquals(View.GONE, button.visibility)
        idleMainLooper(59, SECONDS)
        assertEquals(View.GONE, button.visibility)
        // The button stays hidden for exactly 60 s: still gone at 59 s and back at 60 s.
        idleMainLooper(1, SECONDS)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Get 20 MB of high-speed traffic", activity.text(R.id.get_high_speed_traffic_text))
    }

    @Test
    fun buttonComesBackUntilTheTenthClaim() {
        activity = launchReady()
        // Eight grants made without the button make the next claim the ninth.
        repeat(8) { AppDatabaseHolder.grantReward() }
        assertEquals("You received 90 MB of high-speed access", claim())
        idleMainLooper(1, MINUTES)
        assertEquals("Get 100 MB of high-speed traffic", activity.text(R.id.get_high_speed_traffic_text))
        assertEquals("You received 100 MB of high-speed access", claim())
        idleMainLooper(2, MINUTES)
        // After the tenth claim the button does not return, even after two minutes.
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun validityRoundsUpToTheLargestWholeUnit() {
        activity = launchReady()
        repeat(2) { AppDatabaseHolder.grantReward() }
        // 48 h of validity, then 25 h, 90 min and 30 s left.
        for ((wait, shown) in listOf(HOURS.toMillis(23) to "2 days", MINUTES.toMillis(23 * 60 + 30) to "2 hours",
            SECONDS.toMillis(89 * 60 + 30) to "1 minutes")) {
            // Validity rounds up to the largest unit with a whole count: 25 h left shows 2 days,
            // 90 min shows 2 hours and 30 s shows 1 minutes.
            idleMainLooper(wait, MILLISECONDS)
            (activity.shown as HomeFragment).updateTrafficInfo()
            assertEquals("Valid for: $shown", activity.text(R.id.high_speed_traffic_validity))
        }
    }
}

// Alone in its JVM: the reward loader is a process singleton that an earlier test's preload would leave loaded.
@RunWith(RobolectricTestRunner::class)
class RewardLoadFailureTest {
    @Test
    fun failedAdLoadToastsAndGrantsNothing() {
        // Only the banner placement fills, at 100, so the reward ad's requests get nothing.
        val activity = launchReady(fill = "banner_main:100")
        val button = activity.view<View>(R.id.get_high_speed_traffic).apply { performClick() }
        // Each poll moves the clock 500 ms, so the load's retries run until it fails.
        idleUntil { idleMainLooper(500, MILLISECONDS); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The ad could not be loaded, try again later", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        assertEquals(0, AppDatabaseHolder.rewardRecord().count)
        // A load that fails while the home view is gone: the view comes back with its banner and the button loads again.
        val home = activity.shown
        activity.view<View>(R.id.get_high_speed_traffic).performClick()
        // The load fails during the minute the fragment is detached; reattaching it builds its
        // view again.
        activity.supportFragmentManager.beginTransaction().detach(home).commitNow()
        idleMainLooper(1, MINUTES)
        activity.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idleMainLooper()
        assertEquals(listOf("Ad banner_main\neCPM 100 fen"), visibleTexts(activity.view(R.id.banner_container)))
        ShadowToast.reset()
        activity.view<View>(R.id.get_high_speed_traffic).performClick()
        // A fresh toast after the reset shows that the button starts a load again.
        idleUntil { idleMainLooper(500, MILLISECONDS); ShadowToast.getTextOfLatestToast() != null }
    }
}
