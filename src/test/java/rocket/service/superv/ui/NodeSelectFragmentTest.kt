/*
 * Starts the loopback backend with an ad fill table, clears the settings store, marks the terms
 * accepted, then launches MainActivity and waits until both SDKs report ready. The top-level
 * helpers always read from the fragment currently in fragment_holder, so an id must belong to the
 * screen on show. The tests open the node list from the home screen and lay out its RecyclerView
 * by hand so that every row can be read. They then check the grouping, the ping results, free and
 * reward-gated selection, closing without a pick, and how invalid and refused nodes are retried.
 */
package rocket.service.superv.ui

import android.content.DialogInterface
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.misadex.Bootstrap
import com.sinogist.osm.rkt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rocket.service.superv.AppHarness
import rocket.service.superv.AppHarness.idleUntil
import rocket.service.superv.AppHarness.visibleTexts
import rocket.service.superv.ads.AdManager
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.SagerDatabase

/** Starts the backend stand-in and MainActivity with the terms accepted; waits for Bootstrap and the ad SDK. */
internal fun launchReady(fill: String = AppHarness.FILL): MainActivity {
    AppHarness.startBackend(fill)
    // Singletons outlive a test inside one class: each test starts from empty settings.
    AppDatabaseHolder.configurationStore.clear()
    // 1L marks the terms as accepted; the debug screen's clear sets this back to 0, as ScreensTest
    // checks.
    AppDatabaseHolder.tosAcceptedTime = 1L
    return AppHarness.launch().get().also { idleUntil { Bootstrap.isReady() && AdManager.isInitialized() } }
}

/**
 * The fragment currently in fragment_holder; the !! throws when that holder is empty.
 */
internal val MainActivity.shown get() = supportFragmentManager.findFragmentById(R.id.fragment_holder)!!
/**
 * Searches only the shown fragment's view, so an id from another screen throws here rather than
 * giving null.
 */
internal fun <T : View> MainActivity.view(id: Int): T = shown.requireView().findViewById<T>(id)!!
internal fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class NodeSelectFragmentTest {
    // Clicking node_info on the home screen opens the list; the wait ends only once the list is on
    // show and has at least one bound row.
    private fun MainActivity.openList(): NodeSelectFragment {
        view<View>(R.id.node_info).performClick()
        idleUntil { shown is NodeSelectFragment && rows().isNotEmpty() }
        return shown as NodeSelectFragment
    }

    private fun MainActivity.rows(): List<View> {
        val list = view<RecyclerView>(R.id.node_list)
        // Laying out at 1080×4000 gives room for every row to be bound, so each adapter position
        // has a view holder. With a smaller height, rows past the bottom would have none and the
        // !! below would throw.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    // Header rows have no ping_text and are dropped, so indices count nodes only: 0 is Tokyo, 1 is
    // New York, 2 is Singapore.
    private fun MainActivity.pings() = rows().mapNotNull { it.findViewById<TextView>(R.id.ping_text)?.text?.toString() }

    @Test
    fun listTestsNodesAndSelectsFreeAndHighSpeedOnes() {
        val activity = launchReady()
        assertEquals("Auto", activity.text(R.id.node_name))
        activity.openList()
        assertEquals(listOf("Free nodes", "Tokyo", "New York", "High-speed nodes", "Singapore 🚀"),
            activity.rows().map { visibleTexts(it).first() })
        // The last text is the stub's native ad for placement banner_nodes: its title, then its
        // eCPM of 120 fen from the fill table.
        assertEquals("Ad banner_nodes\neCPM 120 fen", visibleTexts(activity.shown.requireView()).last())
        // Node 2's closed port fails three times, 2 s apart; the listening nodes answer with their connect time.
        idleUntil { activity.pings().none { it.isEmpty() } }
        val pings = activity.pings()
        assertEquals("Timeout", pings[1])
        // Reachable nodes show their connect time as a number; toInt throws if either shows text
        // instead.
        assertTrue("$pings", pings[0].toInt() >= 0 && pings[2].toInt() >= 0)

        // Row 1 is Tokyo, the first free node. The home screen then shows its country name,
        // "Japan", and the cc_jp flag, not the label used in the list.
        activity.rows()[1].performClick()
        idleUntil { activity.shown is HomeFragment }
        assertEquals(1L, AppDatabaseHolder.selectedProxy)
        assertEquals("Japan", activity.text(R.id.node_name))
        assertEquals(R.drawable.cc_jp, shadowOf(activity.view<ImageView>(R.id.node_flag).drawable).createdFromResId)

        // No high-speed time yet: the node asks for a reward ad and is selected after the reward.
        activity.openList()
        activity.rows()[4].performClick()
        val ask = AppHarness.latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.high_speed_traffic_required), ask.findViewById<TextView>(android.R.id.message)!!.text)
        // The stub reward ad plays start, reward, end and close in one posted task, so the
        // selection follows with no further input.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.shown is HomeFragment }
        assertEquals(3L, AppDatabaseHolder.selectedProxy)
        assertEquals("Singapore (High speed)", activity.text(R.id.node_name))

        activity.openList().toolbar.menu.performIdentifierAction(1, 0) // the close item
        idleUntil { activity.shown is HomeFragment }
        assertEquals(3L, AppDatabaseHolder.selectedProxy)
    }

    @Test
    fun retriesOrdinaryErrorsButNotAnInvalidNode() {
        val activity = launchReady()
        val dao = SagerDatabase.proxyDao
        dao.update(dao.getById(1).apply { address = "" })
        activity.openList()
        // Timing starts once the list is open, when testing begins.
        val start = System.currentTimeMillis()
        // The blank address fails at once (state 2); the refused connect is tried three times, 2 s apart (state 3).
        idleUntil { dao.getById(1).testState == 2 }
        // The invalid node ends well before the 2 s retry gap has run out twice, so it is not
        // retried.
        assertTrue(System.currentTimeMillis() - start < 3000)
        // Node 2 is still at state 0 while its retries are running.
        assertEquals(0, dao.getById(2).testState)
        idleUntil { dao.getById(2).testState == 3 }
        val took = System.currentTimeMillis() - start
        // Three tries 2 s apart make two waits, about 4 s, and the range leaves slack on both
        // sides.
        assertTrue("$took ms", took in 3000..5500)
        // The invalid node and the refused one both show "Timeout".
        assertEquals(listOf("Timeout", "Timeout"), activity.pings().take(2))
    }
}
