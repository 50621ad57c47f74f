package com.misadex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import rocket.service.superv.aidl.SpeedDisplayData
import rocket.service.superv.aidl.TrafficData
import rocket.service.superv.bg.ProxyVpnService

/**
 * Binds ProxyVpnService and passes its reports (on the main thread) to the callback.
 * connectionId 2 = the activity is started; only such a connector gets speed updates.
 */
class ServiceConnector(connectionId: Int, private val listenForDeath: Boolean) {

    interface Callback {
        fun onStateChanged(state: ServiceState, profileName: String, msg: String?)
        fun onSpeedUpdate(stats: SpeedDisplayData)
        fun onTrafficUpdate(data: TrafficData)
        fun onServiceConnected(service: IRemoteService)
        fun onServiceDisconnected()
        fun onBinderDied()
        fun onMissingPlugin(profileName: String, pluginName: String)
        fun onProxySelected(id: Long)
    }

    var connectionId = connectionId
        private set
    var callback: Callback? = null
        private set
    private var service: IRemoteService? = null
    private var connection: ServiceConnection? = null

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // No binder, or a connection unbound since (stale): nothing to talk to.
                val s = binder as? IRemoteService ?: return
                if (connection !== this) return
                service = s
                s.registerCallback(this@ServiceConnector)
                callback.onServiceConnected(s)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // A connection unbound since is stale: ignore it.
                if (connection !== this) return
                service = null
                callback.onServiceDisconnected()
                // The binder is in-process: losing the connection is its death.
                if (listenForDeath) callback.onBinderDied()
            }
        }
        connection = conn
        context.bindService(Intent(context, ProxyVpnService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        val conn = connection ?: return
        connection = null
        service?.unregisterCallback(this)
        service = null
        context.unbindService(conn)
    }

    fun updateConnectionId(id: Int) {
        connectionId = id
    }
}
