/*
 * Copies the bundled geoip and geosite databases into app storage and resets routing rules to a
 * default set. installAssets writes each file through a temporary copy and a rename, then reports
 * whether both files exist. resetRules clears the rule table and, unless force is set, recreates
 * three enabled rules: one for Play Store packages, one bypass rule for geosite:cn domains and one
 * for geoip:cn addresses. repoProviders pairs each database file name with a repository name.
 */
package com.misadex

import android.content.Context
import com.sinogist.osm.rkt.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import rocket.service.superv.database.ProfileStore
import rocket.service.superv.database.RuleEntity
import rocket.service.superv.database.SagerDatabase
import rocket.service.superv.ktx.app

object RouteAssets {

    private val attempts = AtomicInteger(0)
    private val assetFileNames = arrayOf("geoip.db", "geosite.db")

    fun installAssets(context: Context, force: Boolean = false): Boolean {
        // External app storage is used when present; otherwise the internal filesDir.
        val externalFilesDir = context.getExternalFilesDir(null) ?: context.filesDir

        for (fileName in assetFileNames) {

            val target = File(externalFilesDir, fileName)

            // Existing files are kept unless force is set.
            if (target.exists() && !force) {
                continue
            }

            val rawResId = when (fileName) {
                "geoip.db" -> R.raw.geoip
                "geosite.db" -> R.raw.geosite
                else -> continue
            }

            // Copying into a .tmp file first means a partial copy never replaces the target.
            val tmp = File(externalFilesDir, "$fileName.tmp")

            try {
                context.resources.openRawResource(rawResId).use { input ->
                    FileOutputStream(tmp).use { output ->
                        input.copyTo(output)
                    }
                }

                if (target.exists()) {
                    target.delete()
                }

                // If the rename fails, the temp file is removed and no version marker is written.
                if (!tmp.renameTo(target)) {
                    tmp.delete()
                    continue
                }

                // For example, "geoip.db" gives "geoip.version.txt" containing "bundled".
                File(externalFilesDir, fileName.substringBeforeLast(".") + ".version.txt")
                    .writeText("bundled")

            } catch (e: Exception) {
                // Any copy failure discards the temp file, and the loop goes on to the next file.
                tmp.delete()
            }
        }

        // Returns true only if both files exist, whether they were copied now or earlier.
        return assetFileNames.all {
            File(externalFilesDir, it).exists()
        }
    }

    data class RuleAssetsProvider(
        val repoByFileName: Map<String, String>
    ) {
        /**
         * The one-argument form uses the same repository for both files, as with
         * "L11R/antizapret-sing-box-geo".
         */
        constructor(geoip: String, geosite: String = geoip) : this(
            mapOf(
                "geoip.db" to geoip,
                "geosite.db" to geosite
            )
        )
    }

    private val repoProviders = listOf(
        RuleAssetsProvider("SagerNet/sing-geoip", "SagerNet/sing-geosite"),
        RuleAssetsProvider("soffchen/sing-geoip", "soffchen/sing-geosite"),
        RuleAssetsProvider("Chocolate4U/Iran-sing-box-rules"),
        RuleAssetsProvider("L11R/antizapret-sing-box-geo"),
    )


    suspend fun resetRules(context: Context, force: Boolean) {
        SagerDatabase.rulesDao().reset()
        // With force, the rule table is left empty.
        if (force) return

        val playStorePackages = setOf("com.android.vending", "com.google.android.gms", "com.google.android.gsf")
        val defaultRule = RuleEntity(
            name = app().getString(R.string.route_play_store),
            actionInt = 0L,
            packages = playStorePackages
        )
        defaultRule.enabled = true
        ProfileStore.createRule(defaultRule, true)

        val domainRule = RuleEntity(
            name = app().getString(R.string.route_bypass_domain),
            domains = "geosite:cn",
            actionInt = -1L
        )
        domainRule.enabled = true
        ProfileStore.createRule(domainRule, true)

        val ipRule = RuleEntity(
            name = app().getString(R.string.route_bypass_ip),
            ip = "geoip:cn",
            actionInt = -1L
        )
        ipRule.enabled = true
        ProfileStore.createRule(ipRule, true)
    }



}
