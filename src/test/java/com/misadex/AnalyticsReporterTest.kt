/*
 * One Robolectric test of AnalyticsReporter against Firebase Analytics. It checks the start-up
 * report, then sets the install source with the shadow package manager and reports again. Each
 * time it waits until the user id ("srt" + installer), the source type and the stored numeric id
 * show up as user properties. It then sends click, show, reward and connection events and compares
 * their names and parameters in order. The reporter's settings and stored id live in
 * AppDatabaseHolder. Clearing the settings makes the source be worked out again.
 */
package com.misadex

import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.database.AppDatabaseHolder

// One test alone in its JVM: the application's own start-up report is the first one.
@RunWith(RobolectricTestRunner::class)
class AnalyticsReporterTest {
    @Test
    fun reportSourceAndEvents() {
        val app = RuntimeEnvironment.getApplication()
        val db = AppDatabaseHolder
        val fa = FirebaseAnalytics.getInstance(app)
        val reporter = AnalyticsReporter.instance
        // Sets the installing package that the reporter reads as the install source.
        val installer = { pkg: String -> shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, pkg) }
        // The application's onCreate reported: an id was generated and stored, no installer is known.
        idleUntil { fa.getUserProperty("at") != null && db.settings().getString("installSource", null) != null }
        assertTrue(db.getStoredId() >= 0)
        // The "at" property is the stored id as text. With no installer the user id is not set.
        assertEquals(listOf(db.getStoredId().toString(), null), listOf(fa.getUserProperty("at"), fa.userId))
        // Trace: com.android.vending gives "store" and user id "srtcom.android.vending". x.market
        // gives "other" and "srtx.market".
        for ((pkg, type) in listOf("com.android.vending" to "store", "x.market" to "other")) {
            // Clearing the settings drops the saved source, so the new installer is read.
            db.settings().clear()
            installer(pkg)
            reporter.reportSource(app)
            idleUntil { fa.userId == "srt$pkg" && fa.getUserProperty("id_src") == type && fa.getUserProperty("at") == db.getStoredId().toString() }
        }
        // A stored id and a saved source are used as they are.
        db.setStoredId(42)
        installer("y.market")
        reporter.reportSource(app)
        idleUntil { fa.getUserProperty("at") == "42" }
        // The installer is now y.market, yet the user id stays srtx.market and the id stays 42.
        assertEquals(listOf(42L, "srtx.market"), listOf(db.getStoredId(), fa.userId))

        // Usage of 3,500,000 appears below as d=3L in srt_conn, and the 120 passed to
        // reportConnection appears as r.
        db.addUsage(3_500_000)
        reporter.reportClick(AdPlacement.BANNER_MAIN)
        reporter.reportShow(AdPlacement.INTERSTITIAL_MAIN)
        reporter.reportReward(AdPlacement.REWARD_FULL_CHECK_IN)
        reporter.reportConnection(120)
        @Suppress("DEPRECATION")
        val got = fa.events.map { e -> e.name() to e.params().keySet().associateWith { e.params().get(it) } }
        // Placement to type: BANNER_MAIN gives banner, INTERSTITIAL_MAIN gives inter and
        // REWARD_FULL_CHECK_IN gives reward.
        assertEquals(listOf("srt_click" to mapOf("type" to "banner"), "srt_show" to mapOf("type" to "inter"),
            "srt_reward" to mapOf("type" to "reward"), "srt_conn" to mapOf<String, Any>("r" to 120, "d" to 3L)), got)
    }
}
