/*
 * Runs one proxy connection at a time. onStartCommand looks up the selected profile, starts the
 * core on IO, builds a tunnel if needed, then reports traffic every second until it is cancelled.
 * Every state change goes through report, which stores the state the binder returns and tells each
 * registered connector. stop and the failure path both call release to free the core and tunnel
 * before reporting Stopped. The companion instance is set in onCreate and cleared in onDestroy,
 * which lets SagerNet stop the running service directly.
 */
package rocket.service.superv.bg

import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import com.misadex.IRemoteService
import com.misadex.ServiceConnector
import com.misadex.ServiceState
import com.sinogist.osm.rkt.R
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import proxycore.ProxyCore
import rocket.service.superv.aidl.SpeedDisplayData
import rocket.service.superv.aidl.TrafficData
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.ktx.errorText

/**
 * Connects AppDatabaseHolder.selectedProxy through the proxy core: a tunnel in serviceMode "vpn",
 * none in "proxy". Runs on the main thread (blocking core calls on IO), so reports reach the
 * bound connectors on the main thread.
 */
class ProxyVpnService : VpnService() {

    private val scope = MainScope()
    /**
     * Receivers of state and traffic reports, added and removed through the binder's register and
     * unregister calls.
     */
    private val connectors = mutableSetOf<ServiceConnector>()
    /**
     * The binder returns this as an ordinal, and its canStop value decides whether a start is
     * ignored and whether a stop goes ahead.
     */
    private var state = ServiceState.Idle
    private var profileName = ""
    private var core: ProxyCore? = null
    private var tunnel: ParcelFileDescriptor? = null
    private var job: Job? = null

    private val binder = object : Binder(), IRemoteService {
        override val state: Int get() = this@ProxyVpnService.state.ordinal
        override fun registerCallback(connector: ServiceConnector) { connectors += connector }
        override fun unregisterCallback(connector: ServiceConnector) { connectors -= connector }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * A bind with the VpnService interface action gets the platform binder; every other bind gets
     * the local IRemoteService binder.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // One run at a time; reloadService stops first.
        if (state.canStop) return START_NOT_STICKY
        // An id of 0 means nothing is selected and skips the lookup; a missing row also ends in
        // Stopped with the no-node message.
        val id = AppDatabaseHolder.selectedProxy
        val proxy = if (id == 0L) null else ProfileStore.findById(id)
        if (proxy == null) {
            profileName = ""
            report(ServiceState.Stopped, getString(R.string.service_no_node))
            stopSelf()
            return START_NOT_STICKY
        }
        profileName = proxy.name
        report(ServiceState.Connecting)
        // The core is stored before the coroutine runs, so stop can release it while the start
        // call is still pending.
        val core = ProxyCore().also { this.core = it }
        job = scope.launch {
            try {
                val bean = proxy.requireBean()
                withContext(Dispatchers.IO) { core.start(bean.address, bean.port, bean.authType) }
                // Any mode other than "vpn" runs the core without a tunnel.
                if (AppDatabaseHolder.serviceMode == "vpn") {
                    // null: the app is not prepared for VPN (the user has not allowed it).
                    tunnel = Builder().setSession(profileName)
                        .addAddress(InetAddress.getByName(TUN_ADDRESS), 30)
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                        .establish() ?: throw IOException(getString(R.string.service_vpn_not_prepared))
                }
                report(ServiceState.Connected)
                // Running totals of the counters already reported. If txBytes reads 5000 while tx
                // is 3000, dtx is 2000 and tx moves to 5000.
                var tx = 0L
                var rx = 0L
                while (true) {
                    delay(1000)
                    withContext(Dispatchers.IO) { core.keepAlive() }
                    // Bytes of this 1 s tick, so also the rate in bytes/s.
                    val dtx = core.txBytes - tx
                    val drx = core.rxBytes - rx
                    tx += dtx
                    rx += drx
                    connectors.forEach {
                        it.callback?.onTrafficUpdate(TrafficData(proxy.id, dtx, drx))
                        // Every connector gets the traffic report; only those with connectionId 2
                        // also get the speed report.
                        if (it.connectionId == 2) it.callback?.onSpeedUpdate(SpeedDisplayData(dtx, drx))
                    }
                }
            } catch (e: Exception) {
                // A cancelled run (stop) ends quietly, even when the core call fails after it.
                ensureActive()
                // Reached only when a live run fails: the core and tunnel are freed, and the error
                // text goes out with Stopped.
                release()
                report(ServiceState.Stopped, errorText(e))
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    fun stop() {
        // Returns at once unless canStop holds, so a second call after Stopped does nothing.
        if (!state.canStop) return
        report(ServiceState.Stopping)
        // The run is cancelled first, so the loop does not touch the core after release stops it.
        job?.cancel()
        release()
        report(ServiceState.Stopped)
        stopSelf()
    }

    private fun release() {
        // Both handles are cleared, so a second release does nothing.
        core?.stop()
        core = null
        tunnel?.close()
        tunnel = null
    }

    private fun report(s: ServiceState, msg: String? = null) {
        // The state is stored before the callbacks run, so a connector that reads the binder's
        // state from its callback sees the new value.
        state = s
        connectors.forEach { it.callback?.onStateChanged(s, profileName, msg) }
    }

    override fun onDestroy() {
        // stop returns early when nothing is running. The scope is cancelled afterwards so no
        // coroutine outlives the service.
        stop()
        scope.cancel()
        instance = null
        super.onDestroy()
    }

    companion object {
        /** The running service, for SagerNet.stopService (same process). */
        var instance: ProxyVpnService? = null
            private set

        // Private address of the tunnel interface.
        private const val TUN_ADDRESS = "172.19.0.1"
    }
}
