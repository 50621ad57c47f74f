package com.misadex

import rocket.service.superv.database.AppDatabaseHolder

object AdSettings {
    // The node-list banner shows only when the config names a placement for it.
    fun bannerEnabled(): Boolean = AppDatabaseHolder.remoteConfig.bannerNodeListId.isNotEmpty()
}
