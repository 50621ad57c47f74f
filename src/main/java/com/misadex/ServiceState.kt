/*
 * Service lifecycle states; only Connecting and Connected allow a stop.
 */
package com.misadex

enum class ServiceState { Idle, Connecting, Connected, Stopping, Stopped;
    val canStop: Boolean get() = this == Connecting || this == Connected }
