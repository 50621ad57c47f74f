package com.misadex

object LatencyTestErrors {
    /** The node's server config can't be tested (no address or port). */
    class NodeTestException(message: String) : Exception(message)
}
