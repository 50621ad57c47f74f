package com.misadex

/** What the service's in-process binder offers a bound ServiceConnector. */
interface IRemoteService {
    /** ServiceState ordinal. */
    val state: Int
    fun registerCallback(connector: ServiceConnector)
    fun unregisterCallback(connector: ServiceConnector)
}
