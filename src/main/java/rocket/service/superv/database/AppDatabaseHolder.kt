/*
 * Exposes app settings as typed properties over one ConfigurationStore, each under its own key
 * with a default for when the key is unset. The reward record is kept as JSON under one key.
 * grantReward and addUsage each read it, build a changed copy and write it back, and they are
 * synchronized on this object so these steps cannot interleave.
 */
package rocket.service.superv.database

import com.google.gson.Gson
import com.misadex.ServiceState
import java.util.concurrent.TimeUnit
import rocket.service.superv.database.AdConfig.Companion.serialize

object AppDatabaseHolder {
    val instance: AppDatabaseHolder get() = this
    val configurationStore = ConfigurationStore()
    fun settings(): ConfigurationStore = configurationStore

    // The holder loads with the app, so this stands for the time the process started.
    val launchTime = System.currentTimeMillis()

    /**
     * The value is parsed again on every read, so changes to the returned object are not saved
     * until it is assigned back. An unset key gives a default AdConfig.
     */
    var remoteConfig: AdConfig
        get() = configurationStore.getString("remoteConfig", null)?.let { AdConfig.parse(it) } ?: AdConfig()
        set(value) = configurationStore.putString("remoteConfig", value.serialize())
    var selectedProxy: Long
        get() = configurationStore.getLong("selectedProxy", 0L)
        set(value) = configurationStore.putLong("selectedProxy", value)
    var selectedGroup: Long
        get() = configurationStore.getLong("selectedGroup", 0L)
        set(value) = configurationStore.putLong("selectedGroup", value)
    var lastSelectedProxy: Long
        get() = configurationStore.getLong("lastSelectedProxy", 0L)
        set(value) = configurationStore.putLong("lastSelectedProxy", value)
    fun setLastNodeSwitchTime(time: Long) = configurationStore.putLong("lastNodeSwitchTime", time)

    // The live state of the service connection; it means nothing after a restart.
    var serviceState = ServiceState.Idle
    /**
     * An unset key reads as "vpn".
     */
    var serviceMode: String
        get() = configurationStore.getString("serviceMode", "vpn")!!
        set(value) = configurationStore.putString("serviceMode", value)
    var proxyApps: Boolean
        get() = configurationStore.getBoolean("proxyApps", false)
        set(value) = configurationStore.putBoolean("proxyApps", value)
    var bypassMode: Boolean
        get() = configurationStore.getBoolean("bypassMode", false)
        set(value) = configurationStore.putBoolean("bypassMode", value)
    var tosAcceptedTime: Long
        get() = configurationStore.getLong("tosAcceptedTime", 0L)
        set(value) = configurationStore.putLong("tosAcceptedTime", value)

    /**
     * Gives -1 when no id has been stored.
     */
    fun getStoredId(): Long = configurationStore.getLong("storedId", -1L)
    fun setStoredId(id: Long) = configurationStore.putLong("storedId", id)

    fun testThreadCount(): Int = 4

    // Rewards, high-speed bytes, validity and usage are one record, kept as JSON under one key.
    private val gson = Gson()
    /**
     * The record is read fresh from the store on each call; an unset key gives a record with every
     * field at zero.
     */
    fun rewardRecord(): TrafficRecord =
        configurationStore.getString("trafficRecord", null)?.let { gson.fromJson(it, TrafficRecord::class.java) } ?: TrafficRecord()
    fun trafficStats(): TrafficRecord = rewardRecord()
    private fun saveRecord(record: TrafficRecord) = configurationStore.putString("trafficRecord", gson.toJson(record))

    // Claim number n (count + 1) gives n times rewardCoefficient MiB.
    fun rewardBytes(count: Int): Long = remoteConfig.rewardCoefficient * (count + 1) * 1024 * 1024
    fun rewardBytesGranted(): Long = rewardRecord().lastGrant
    fun highSpeedDurationMillis(): Long = TimeUnit.DAYS.toMillis(remoteConfig.rewardExtendDays)

    // Synchronized: rewards come on the main thread while traffic reports arrive in the background.
    @Synchronized
    fun grantReward() {
        val r = rewardRecord()
        val now = System.currentTimeMillis()
        // With rewardCoefficient 100 and count 2, the grant is 100 * 3 MiB = 314572800 bytes.
        val grant = rewardBytes(r.count)
        // The new expiry starts from the later of the old expiry and now, so unused high-speed
        // time carries over and lapsed time does not. An expiry 10 days ahead plus a 3-day
        // extension gives 13 days ahead.
        saveRecord(r.copy(count = r.count + 1, lastTime = now, lastGrant = grant, bytesLeft = r.bytesLeft + grant,
            expiry = maxOf(r.expiry, now) + highSpeedDurationMillis()))
    }

    @Synchronized
    fun addUsage(bytes: Long) {
        val r = rewardRecord()
        // bytesLeft stops at 0 while usedTotal takes the full amount: using 500 with 200 left
        // leaves 0.
        saveRecord(r.copy(usedTotal = r.usedTotal + bytes, bytesLeft = maxOf(0L, r.bytesLeft - bytes)))
    }
}
