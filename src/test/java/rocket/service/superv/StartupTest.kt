package rocket.service.superv

import android.app.ActivityThread
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import backend.BackendServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.misadex.Bootstrap
import com.misadex.Bootstrap.State
import com.sinogist.osm.rkt.R
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import rocket.service.superv.AppHarness.idle
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.AppFlow.dialog
import rocket.service.superv.AppFlow.dialogTexts
import rocket.service.superv.AppFlow.install
import rocket.service.superv.AppFlow.ready
import rocket.service.superv.AppFlow.texts
import rocket.service.superv.AppFlow.url
import rocket.service.superv.ads.sdkLoads
import rocket.service.superv.database.AdConfig
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.SagerDatabase
import rocket.service.superv.ui.MainActivity

/** Helpers of the app-flow tests (StartupTest, ConnectTest). */
object AppFlow {
    /** Sits in front of the backend at [base]: answers only once opened, with a Date [skewMs] off the real clock. */
    class Front(private val base: String, private val skewMs: Long = 0) {
        /**
         * Port 0 takes any free port; the backlog of 50 lets the app's connections queue
         * unanswered until open() starts accepting.
         */
        private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val paths = CopyOnWriteArrayList<String>()

        /**
         * Each new Front overwrites the property, so start-up requests reach the most recently
         * built Front.
         */
        init { System.setProperty("backend.url", "http://127.0.0.1:${socket.localPort}") }

        fun open() = apply {
            thread(isDaemon = true) {
                while (true) socket.accept().use { s ->
                    val req = s.getInputStream().bufferedReader()
                    // For a request line such as GET /config HTTP/1.1, the second space-separated
                    // token, /config, is the path.
                    val path = req.readLine().split(" ")[1].also { paths += it }
                    while (!req.readLine().isNullOrEmpty()) {}
                    val body = URL(base + path).readBytes()
                    // skewMs is turned into nanoseconds: 3_600_000 ms times 1_000_000 puts the
                    // Date one hour ahead of the real clock.
                    val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusNanos(skewMs * 1_000_000))
                    // The body is relayed unchanged from the backend at base with the same path,
                    // and Content-Length is its byte count.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nDate: $date\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray() + body)
                }
            }
        }
    }

    fun url(server: BackendServer) = "http://127.0.0.1:${server.port()}"

    /**
     * Waits until Bootstrap reaches s, then idles once more before the caller asserts on the
     * screen.
     */
    fun ready(s: State = State.READY) {
        idleUntil { Bootstrap.currentState == s }
        idle()
    }

    fun texts(d: Dialog) = AppHarness.visibleTexts(d.window!!.decorView)
    fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap(::texts)

    /** The showing dialog with a text starting with [start]; a process's earlier start-up can show others. */
    fun dialog(start: String) = ShadowDialog.getShownDialogs().last { it.isShowing && texts(it).any { t -> t.startsWith(start) } } as AlertDialog

    /** A fresh install or, with [accepted], a later start: the terms accepted before. */
    fun install(accepted: Boolean) {
        AppDatabaseHolder.configurationStore.clear()
        // Clearing the store brings tosAcceptedTime back to 0, as on a fresh install; any positive
        // time, here 1, stands for an earlier acceptance.
        if (accepted) AppDatabaseHolder.tosAcceptedTime = 1L
    }
}

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private fun drawerLock(a: MainActivity) = a.binding.drawerLayout.getDrawerLockMode(GravityCompat.START)

    // A ready start-up has asked the ad SDK, already started, for the app-open ad once.
    private fun assertAppOpenPreloaded() {
        assertEquals(1, sdkLoads("open_main"))
        assertTrue(ShadowLog.getLogsForTag("Ads").none { "SDK not ready" in it.msg })
    }

    @Test
    fun termsAcceptStartsUpAndLaterStartsSkipThem() {
        val server = AppHarness.startBackend()
        // Built before launch, so start-up requests go to this relay, which holds them until
        // open().
        val front = AppFlow.Front(url(server))
        install(false)
        val activity = AppHarness.launch().get()
        dialog("Terms of Service").getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(AppDatabaseHolder.tosAcceptedTime > 0)
        assertNotNull(activity.getHomeFragment())
        // Still LOADING because the relay is not open yet, so the config request waits in its
        // backlog.
        assertEquals(State.LOADING, Bootstrap.currentState)
        assertTrue(activity.binding.loadingView.isShown)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(activity))
        Bootstrap.start() // a second call while loading fetches nothing more
        front.open()
        ready()
        assertAppOpenPreloaded()
        // Exactly one /config and then one /nodes: the second start() issued no request.
        assertEquals(listOf("/config", "/nodes"), front.paths)
        assertEquals(listOf("Tokyo", "New York", "Singapore"), SagerDatabase.proxyDao.getByGroup(1).map { it.name })
        assertEquals(3, SagerDatabase.rulesDao().all().size)
        assertFalse(activity.binding.loadingView.isShown)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(activity))

        // A second launch in the same process: the terms were stored as accepted, so no terms
        // dialog shows.
        val later = AppHarness.launch().get()
        assertTrue(dialogTexts().none { it.startsWith("Terms of Service") })
        assertNotNull(later.getHomeFragment())
        ready()
        server.stop()
    }

    @Test
    fun termsDenyClosesTheTask() {
        install(false)
        val activity = AppHarness.launch().get()
        dialog("Terms of Service").getButton(BUTTON_NEGATIVE).performClick()
        idle()
        // Declining finishes the activity and stores no acceptance.
        assertTrue(activity.isFinishing)
        assertEquals(0L, AppDatabaseHolder.tosAcceptedTime)
    }

    @Test
    fun backendDownWithCacheGivesStaleAlert() {
        install(true)
        // A stored config stands in for the cache from an earlier run, so the failed fetch falls
        // back to READY_STALE.
        AppDatabaseHolder.remoteConfig = AdConfig(fullMainId = "inter_main", appOpenAdId = "open_main")
        // Started and stopped at once, so the backend is down for this start-up; the failure is a
        // ConnectException, as the next test checks.
        AppHarness.startBackend().stop()
        AppHarness.launch()
        ready(State.READY_STALE)
        assertAppOpenPreloaded()
        assertTrue(dialogTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.init_stale_config)))
    }

    @Test
    fun backendDownWithoutCacheFailsWithWhyAndRetryLoads() {
        install(true)
        AppHarness.startBackend().stop()
        val activity = AppHarness.launch().get()
        ready(State.FAILED)
        val failed = dialog(activity.getString(R.string.app_init_failed))
        assertTrue(texts(failed).any { it.startsWith(activity.getString(R.string.init_failed_message)) && "ConnectException" in it })
        // The backend is brought back before Retry, so the retried start-up loads the three nodes.
        val server = AppHarness.startBackend()
        failed.getButton(BUTTON_POSITIVE).performClick()
        ready()
        assertEquals(3, SagerDatabase.proxyDao.getByGroup(1).size)
        server.stop()
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun analyticsHoldInstallIdAndInstallSource() {
        // Known before the app starts, as Android knows it.
        shadowOf(((RuntimeEnvironment.getActivityThread() as ActivityThread).systemContext as Context).packageManager)
            .setInstallSourceInfo("com.sinogist.osm.rkt", "com.android.vending", "com.android.vending")
        // With LazyApplication on, this first getApplication() creates the application, so the
        // install source set above is already in place when it starts.
        val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        idleUntil { analytics.getUserProperty("id_src") != null && analytics.getUserProperty("at") == "${AppDatabaseHolder.getStoredId()}" }
        assertTrue(AppDatabaseHolder.getStoredId() >= 0)
        // The user id is srt followed by the installer package name.
        assertEquals("srtcom.android.vending", analytics.userId)
        assertEquals("store", analytics.getUserProperty("id_src"))
    }

    @Test
    fun remoteMessageAfterFiveSecondsAndTimeAlertOnAWrongClock() {
        val harness = AppHarness.startBackend()
        val data = File.createTempFile("data", ".json")
        // A copy of the stub data with g set to Hello###world; the message dialog shows it with
        // ### turned into a line break.
        data.writeText(File("stubs/backend/data.json").readText().replace("\"g\": \"\"", "\"g\": \"Hello###world\""))
        val server = BackendServer.start(0, data)
        install(true)
        AppFlow.Front(url(server)).open()
        // launchTime is the process's wall-clock start: only real time gets past it.
        Thread.sleep(maxOf(0L, AppDatabaseHolder.launchTime + 5_100 - System.currentTimeMillis()))
        val activity = AppHarness.launch().get()
        ready()
        val alert = activity.getString(R.string.time_inaccurate_alert)
        assertTrue(dialogTexts().contains("Hello\nworld"))
        assertFalse(dialogTexts().contains(alert))

        // A new Front with a one-hour skew; building it repoints start-up at it, so the next
        // launch sees a Date an hour off and shows the time alert.
        AppFlow.Front(url(server), skewMs = 3_600_000).open()
        AppHarness.launch()
        ready()
        assertTrue(texts(AppHarness.latestDialog()!!).contains(alert))
        server.stop()
        harness.stop()
        data.delete()
    }
}
