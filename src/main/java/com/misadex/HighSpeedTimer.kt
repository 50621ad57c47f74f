/*
 * Gives the remaining high-speed validity and formats it as days, hours and minutes.
 */
package com.misadex

import java.util.concurrent.TimeUnit
import rocket.service.superv.database.AppDatabaseHolder

object HighSpeedTimer {
    // Validity counts only while high-speed bytes are left.
    fun remainingMillis(): Long {
        val stats = AppDatabaseHolder.trafficStats()
        return if (stats.bytesLeft > 0) maxOf(0L, stats.expiry - System.currentTimeMillis()) else 0L
    }

    fun format(ms: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
        // For example, 90061000 ms is 1501 minutes, which gives 1d 1h 1m; leftover seconds are
        // dropped.
        return "${minutes / 1440}d ${minutes / 60 % 24}h ${minutes % 60}m"
    }
}
