/*
 * Detects which package installed the app and saves it to the configuration store. Later calls
 * classify the saved value as the Play Store or another source.
 */
package com.misadex

import android.content.Context
import android.os.Build
import rocket.service.superv.database.AppDatabaseHolder

class InstallSourceProvider {
    enum class SourceType { STORE, OTHER }

    companion object {
        val instance = InstallSourceProvider()
    }

    private val store get() = AppDatabaseHolder.configurationStore

    fun getSavedSource(): String = store.getString("installSource", null) ?: ""

    // The installing package, saved for later starts; "" when unknown.
    fun detectSource(context: Context): String {
        val pm = context.packageManager
        val source = runCatching {
            // API 30 and up use getInstallSourceInfo, while older releases use the deprecated
            // getInstallerPackageName. Any exception yields an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) pm.getInstallSourceInfo(context.packageName).installingPackageName
            else @Suppress("DEPRECATION") pm.getInstallerPackageName(context.packageName)
        }.getOrNull() ?: ""
        store.putString("installSource", source)
        return source
    }

    /**
     * An empty or never-saved source gives null rather than OTHER.
     */
    fun getSourceType(): SourceType? = getSavedSource().takeIf { it.isNotEmpty() }
        ?.let { if (it == "com.android.vending") SourceType.STORE else SourceType.OTHER }
}
