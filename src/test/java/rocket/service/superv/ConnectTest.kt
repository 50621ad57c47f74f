package rocket.service.superv

import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.misadex.ServiceState
import com.sinogist.osm.rkt.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.AppFlow.install
import rocket.service.superv.AppFlow.ready
import rocket.service.superv.ads.AdManager.AdPlacement
import rocket.service.superv.ads.InterstitialAdManager
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.database.SagerDatabase

/** MainActivity past start-up in serviceMode "proxy" against the stand-ins filling [fill]; does Android's part for the service. */
class StartedApp(fill: String) {
    val server = AppHarness.startBackend(fill)
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
    init {
        install(true)
        AppDatabaseHolder.serviceMode = "proxy"
    }
    val svc = AppHarness.bindableService()
    private val controller = AppHarness.launch()
    val activity = controller.get()!!
    init {
        ready()
        while (app.nextStartedService != null) {}
    }

    fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    /** Taps the home button; returns the (virtual) time the connect flow's waits start from (its dialog moves the clock). */
    fun tap() = activity.findViewById<TextView>(R.id.vpnButton)!!.performClick().let { SystemClock.uptimeMillis() }
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun idleTo(time: Long) = idleFor(time - SystemClock.uptimeMillis())
    fun startRequested() = app.peekNextStartedService() != null

    /** Idles to [ms] after the tap at [t]: the app asks to start the service then, not before. */
    fun startsAt(t: Long, ms: Long) {
        idleTo(t + ms - 1)
        assertFalse(startRequested())
        idleTo(t + ms)
        // The node check runs on real threads; no more virtual time passes meanwhile.
        idleUntil { startRequested() }
    }

    /** Starts the service the app asked for and waits until it reports [end]. */
    fun runService(end: ServiceState = ServiceState.Connected) {
        svc.withIntent(checkNotNull(app.nextStartedService) { "the app started no service" }).startCommand(0, 1)
        idleUntil { AppDatabaseHolder.serviceState == end }
    }

    fun close() {
        controller.destroy()
        svc.destroy()
        server.stop()
    }
}

private const val NO_INTERSTITIAL = "banner_main:100,reward_main:300,open_main:150,banner_nodes:120"

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val started = StartedApp(NO_INTERSTITIAL)

    @After
    fun close() = started.close()

    @Test
    fun connectPicksAReachableNodeAfterTheAdWaitAndDisconnects() = with(started) {
        // The latency the node list measured earlier.
        ProfileStore.save(SagerDatabase.proxyDao.getById(1).apply { pingMillis = 42 })
        // No interstitial fills: the flow waits maxAdWaitingSecond (3 s), not longer.
        startsAt(tap(), 3_000)
        assertEquals(1L, AppDatabaseHolder.selectedProxy)
        runService()
        assertEquals(activity.getString(R.string.vpn_disconnect), text(R.id.vpnButton))
        assertTrue(analytics.events.none { it.name() == "srt_show" && it.params().getString("type") == "inter" })
        assertEquals(42, analytics.events.last { it.name() == "srt_conn" }.params().getInt("r"))

        AppDatabaseHolder.grantReward()
        val before = AppDatabaseHolder.rewardRecord()
        assertEquals(activity.getString(R.string.high_speed_traffic_remaining, "0"), text(R.id.high_speed_traffic_remaining))
        idleFor(1_000)
        idleUntil { AppDatabaseHolder.rewardRecord().usedTotal > before.usedTotal && text(R.id.high_speed_traffic_remaining)!!.endsWith("MB") }
        val after = AppDatabaseHolder.rewardRecord()
        assertEquals(before.bytesLeft - (after.usedTotal - before.usedTotal), after.bytesLeft)

        tap()
        assertEquals(ServiceState.Stopped, AppDatabaseHolder.serviceState)
        assertEquals(activity.getString(R.string.vpn_connect), text(R.id.vpnButton))
    }

    @Test
    fun unreachableNodeEndsStoppedWithTheErrorShown() = with(started) {
        AppDatabaseHolder.selectedProxy = 2L
        startsAt(tap(), 3_000)
        runService(ServiceState.Stopped)
        idle()
        val snack = text(R.id.snackbar_text)!!
        assertTrue(snack, snack.startsWith(activity.getString(R.string.vpn_error, "")) && "127.0.0.1:1" in snack)
    }

    @Test
    fun settingsReloadTheRunningServiceAndServiceModeRebinds() = with(started) {
        activity.navigateTo(R.id.nav_simple_settings)
        idle()
        // Not running: the change waits for the next start.
        activity.findViewById<TextView>(R.id.bypass_mode)!!.performClick()
        idle()
        assertNull(text(R.id.snackbar_text))

        activity.toggleService()
        startsAt(SystemClock.uptimeMillis(), 3_000)
        runService()
        activity.findViewById<TextView>(R.id.proxy_apps)!!.performClick()
        idle()
        assertEquals(activity.getString(R.string.need_reload), text(R.id.snackbar_text))
        activity.findViewById<TextView>(R.id.snackbar_action)!!.performClick()
        assertEquals(ServiceState.Stopped, AppDatabaseHolder.serviceState)
        runService()

        val unbound = shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections.size
        activity.findViewById<TextView>(R.id.proxy_mode)!!.performClick()
        idle()
        assertEquals("vpn", AppDatabaseHolder.serviceMode)
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections.size)
        // The service's reports reach the activity through the new binding.
        activity.toggleService()
        assertEquals(ServiceState.Stopped, AppDatabaseHolder.serviceState)
    }
}

/** Own JVM: the ad SDK's fill and the interstitial slot live for the process. */
@RunWith(RobolectricTestRunner::class)
class ConnectInterstitialTest {
    @Test
    fun filledInterstitialShowsBeforeTheServiceStarts() = with(StartedApp(AppHarness.FILL)) {
        idleUntil { InterstitialAdManager.getInstance().isReady(AdPlacement.INTERSTITIAL_MAIN) }
        val t = tap()
        idle()
        assertEquals("inter", analytics.events.last { it.name() == "srt_show" }.params().getString("type"))
        // Shown, then 5 s before the service starts.
        startsAt(t, 5_000)
        runService()
        close()
    }
}
