/*
 * Fetches the config and the node list from the backend on an IO coroutine and stores them. It
 * starts the ad SDK on success, or when a cached config exists, then publishes the outcome through
 * a StateFlow. start refuses concurrent runs, and isReady treats a stale cached config as usable.
 */
package com.misadex

import android.content.Context
import com.google.gson.Gson
import com.sinogist.osm.rkt.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import rocket.service.superv.SagerNet
import rocket.service.superv.ads.AdManager
import rocket.service.superv.database.AdConfig
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.database.ProxyEntity
import rocket.service.superv.database.SagerDatabase

// Loads the backend's config and node list, then starts the ad SDK.
object Bootstrap {
    enum class State { IDLE, LOADING, READY, READY_STALE, FAILED }

    private val state = MutableStateFlow(State.IDLE)
    val stateFlow: StateFlow<State> = state
    val currentState: State get() = state.value

    @Volatile
    private var error = ""

    fun start() {
        val s = state.value
        // compareAndSet makes a call racing another one a no-op too.
        if (s == State.LOADING || !state.compareAndSet(s, State.LOADING)) return
        CoroutineLauncher.launchIo {
            val next = try {
                // The backend base URL comes from a system property and falls back to a local
                // address when unset.
                val base = System.getProperty("backend.url", "http://127.0.0.1:9888")
                val cfg = AdConfig.parse(fetch("$base/config"))
                // parse gives the defaults for an empty or unreadable payload.
                if (cfg == AdConfig()) throw IOException("empty config")
                // Nodes are fetched before anything is stored, so a failure here leaves both the
                // stored config and the node group unchanged.
                val nodes = Gson().fromJson(fetch("$base/nodes"), Array<ProxyEntity>::class.java).toList()
                AppDatabaseHolder.remoteConfig = cfg
                // A group id of zero or below counts as unset, so the nodes go into group 1
                // instead.
                if (AppDatabaseHolder.selectedGroup <= 0L) AppDatabaseHolder.selectedGroup = 1L
                SagerDatabase.proxyDao.replaceGroup(AppDatabaseHolder.selectedGroup, nodes)
                State.READY
            } catch (e: Exception) {
                error = e.toString()
                // On failure, a previously saved remoteConfig still lets the app run as
                // READY_STALE. Without one, the state becomes FAILED.
                val cached = AppDatabaseHolder.configurationStore.getString("remoteConfig", null)
                if (cached.isNullOrEmpty()) State.FAILED else State.READY_STALE
            }
            // The ad SDK starts before the ready state is published, so that what the state starts can load ads.
            if (next == State.READY || next == State.READY_STALE) AdManager.init(SagerNet.appContext())
            state.value = next
        }
    }

    private fun fetch(url: String): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        try {
            // getHeaderFieldDate opens the connection and returns 0 when there is no Date header,
            // which TimeChecker.record ignores.
            TimeChecker.record(c.getHeaderFieldDate("Date", 0L))
            return c.inputStream.bufferedReader().use { it.readText() }
        } finally {
            c.disconnect()
        }
    }

    fun isReady(): Boolean = state.value == State.READY || state.value == State.READY_STALE

    fun errorMessage(context: Context): String = context.getString(R.string.bootstrap_fetch_failed, error)
}
