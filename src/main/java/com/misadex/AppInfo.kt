/*
 * Reads the app's version name from the package manager, or returns empty when none is set.
 */
package com.misadex

import rocket.service.superv.SagerNet

class AppInfo {
    companion object {
        val instance = AppInfo()
    }

    fun getAppVersion(): String = SagerNet.appContext().run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""
}
