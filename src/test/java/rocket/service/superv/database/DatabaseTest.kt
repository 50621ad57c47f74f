/*
 * Exercises the stored state behind the app directly, with no activity. It covers the ad config's
 * round trip through the store and its parsing fallbacks, the proxy rows with the selected-node
 * settings and their change listener, and the reward record, whose grants raise bytes and validity
 * and whose traffic broadcasts use those bytes up.
 */
package rocket.service.superv.database

import com.misadex.HighSpeedTimer
import com.misadex.OnPreferenceDataStoreChangeListener
import com.misadex.UsageStats
import java.util.concurrent.TimeUnit.DAYS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.aidl.TrafficData
import rocket.service.superv.database.AdConfig.Companion.serialize
import rocket.service.superv.utils.NativeHelper

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = AppDatabaseHolder

    @Test
    fun adConfigSurvivesTheStoreAndBrokenPayloadsGiveDefaults() {
        val c = AdConfig("b", "f", "r", "o", "l", 9, "hi", 4, 1, 2, 1, 7, 3, "app")
        db.remoteConfig = c
        assertEquals(c, db.remoteConfig)
        // keys missing from the payload keep their defaults
        assertEquals(AdConfig(bannerMainId = "x"), AdConfig.parse(NativeHelper.foo2("""{"a":"x"}""", 2)))
        // An empty payload, a serialized config cut short by six characters, non-JSON and a JSON
        // null each parse to the defaults; p is the assertion message, which names the case that
        // fails.
        for (p in listOf("", c.serialize().dropLast(6), NativeHelper.foo2("not json", 2), NativeHelper.foo2("null", 2)))
            assertEquals(p, AdConfig(), AdConfig.parse(p))
    }

    @Test
    fun chosenNodeIsTheStoredRowAndSettingsNotifyAndClear() {
        val node = ProxyEntity(7, 0, "Tokyo", "JP", 1, 2, 1, 40, null, "127.0.0.1", 1080, 1)
        SagerDatabase.proxyDao.replaceGroup(5, listOf(ProxyEntity(6, name = "old"), node))
        // Replacing group 5 again drops row 6, so only row 7 is left in the group.
        SagerDatabase.proxyDao.replaceGroup(5, listOf(node))
        val keys = mutableListOf<String>()
        val l = object : OnPreferenceDataStoreChangeListener {
            override fun onPreferenceDataStoreChanged(store: androidx.preference.PreferenceDataStore, key: String) { keys += key }
        }
        db.settings().registerChangeListener(l)
        db.selectedProxy = 7
        db.serviceMode = "proxy"
        // selectedGroup is written after unregistering, so the listener does not see it.
        db.settings().unregisterChangeListener(l)
        db.selectedGroup = 5
        // the application's start-up report may write these meanwhile
        assertEquals(listOf("selectedProxy", "serviceMode"), keys - setOf("storedId", "installSource"))
        val row = ProfileStore.findById(db.selectedProxy)!!
        // The entity was built with 0 as its second argument, yet it comes back with groupId 5,
        // the group it was stored in.
        assertEquals(listOf(5L, "Tokyo", "JP", 1, 2, 1, 40, ServerBean("127.0.0.1", 1080, 1)),
            listOf(row.groupId, row.name, row.country, row.highSpeed, row.latencyLevel, row.testState, row.pingMillis, row.requireBean()))
        assertEquals(listOf(7L), SagerDatabase.proxyDao.getByGroup(db.selectedGroup).map { it.id })
        val seen = mutableListOf<Long>()
        DatabaseObservers.setListener(object : DatabaseObservers.Listener { override fun onProxyUpdated(id: Long) { seen += id } })
        ProfileStore.save(row.apply { pingMillis = 99; errorMessage = "timeout" })
        DatabaseObservers.setListener(null)
        // One save gives one notification, carrying the row's id.
        assertEquals(listOf(7L), seen)
        SagerDatabase.proxyDao.getById(7).let { assertEquals(99 to "timeout", it.pingMillis to it.errorMessage) }
        db.settings().clear()
        assertEquals(listOf(0L, 0L, "vpn"), listOf(db.selectedProxy, db.selectedGroup, db.serviceMode))
    }

    @Test
    fun rewardsRaiseBytesAndValidityAndTrafficUsesThemUp() {
        db.settings().clear()
        // Worked example: with coefficient 5 the first grant adds 5 MiB and the next is worth 10
        // MiB, so two grants hold 15 MiB, and 2 days each give 4 days of validity.
        db.remoteConfig = AdConfig(rewardCoefficient = 5, rewardExtendDays = 2)
        val mib = 1024L * 1024
        assertEquals(0L, HighSpeedTimer.remainingMillis())
        val t0 = System.currentTimeMillis()
        db.grantReward()
        assertEquals(5 * mib, db.rewardBytesGranted())
        assertEquals(10 * mib, db.rewardBytes(db.rewardRecord().count))
        db.grantReward()
        val t1 = System.currentTimeMillis()
        val r = db.trafficStats()
        assertEquals(TrafficRecord(2, 0, 15 * mib, 0, 10 * mib), r.copy(lastTime = 0, expiry = 0))
        assertTrue(r.lastTime in t0..t1 && r.expiry in t0 + DAYS.toMillis(4)..t1 + DAYS.toMillis(4))
        assertTrue(HighSpeedTimer.remainingMillis() >= DAYS.toMillis(4) - (System.currentTimeMillis() - t0))
        val seen = mutableListOf<Long>()
        DatabaseObservers.setListener(object : DatabaseObservers.Listener { override fun onProxyUpdated(id: Long) { seen += id } })
        // 4 MiB plus 1 MiB gives 5 MiB used, which leaves 15 - 5 = 10 MiB.
        ProfileStore.updateTrafficFromBroadcast(TrafficData(3, 4 * mib, mib))
        assertEquals(listOf(5 * mib, 10 * mib), listOf(UsageStats.instance.getTotal(), db.trafficStats().bytesLeft))
        // 20 MiB more brings the total to 25 MiB; the 10 MiB left would go to -10 MiB but stays at
        // 0, and the high-speed time ends.
        ProfileStore.updateTrafficFromBroadcast(TrafficData(3, 20 * mib, 0))
        DatabaseObservers.setListener(null)
        // Each broadcast notifies once, with id 3 from the traffic data.
        assertEquals(listOf(3L, 3L), seen)
        assertEquals(listOf(25 * mib, 0L), listOf(UsageStats.instance.getTotal(), db.trafficStats().bytesLeft))
        assertEquals(0L, HighSpeedTimer.remainingMillis())
    }
}
