package com.misadex

import java.net.InetSocketAddress
import java.net.Socket

/** A timed TCP connect to a node's server. */
class UrlTest {
    /** Returns the connect time in ms; throws when the server can't be reached in time. */
    fun connect(address: String, port: Int): Int {
        val start = System.nanoTime()
        Socket().use { it.connect(InetSocketAddress(address, port), TIMEOUT_MS) }
        return ((System.nanoTime() - start) / 1_000_000).toInt()
    }

    private companion object {
        const val TIMEOUT_MS = 3000
    }
}
