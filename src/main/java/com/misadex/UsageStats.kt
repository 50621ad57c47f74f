/*
 * Reads the total used amount from the stored reward record.
 */
package com.misadex

import rocket.service.superv.database.AppDatabaseHolder

class UsageStats {
    companion object {
        val instance = UsageStats()
    }

    fun getTotal(): Long = AppDatabaseHolder.rewardRecord().usedTotal
}
