package com.misadex

import kotlin.math.abs

object TimeChecker {
    // Five minutes: far above network delay and the Date header's one-second steps, far below a wrong clock.
    private const val TOLERANCE_MS = 5 * 60 * 1000L

    // Device clock minus the backend's Date at the last answer; null while none is known.
    @Volatile
    private var skew: Long? = null

    // date in ms, 0 when the answer had no Date header.
    fun record(date: Long) {
        if (date > 0) skew = System.currentTimeMillis() - date
    }

    fun isAccurate(): Boolean = skew.let { it == null || abs(it) < TOLERANCE_MS }
}
