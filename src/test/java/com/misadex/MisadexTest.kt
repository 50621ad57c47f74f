/*
 * Robolectric tests for the misadex helpers. RouteAssets copies the raw geoip/geosite databases
 * into the app's files directory and writes default routing rules to SagerDatabase.
 * CountryResources maps a country code to a name and flag with fallbacks. ProcessFinder identifies
 * the current process. `append` grows a value into a list. Contents are compared as byte lists,
 * and the rules as field lists.
 */
package com.misadex

import android.os.Process
import com.sinogist.osm.rkt.R
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rocket.service.superv.database.SagerDatabase

@RunWith(RobolectricTestRunner::class)
class MisadexTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun routeAssetsInstallOnceAndResetRules() {
        // Falls back to internal storage when no external files directory is available.
        val dir = app.getExternalFilesDir(null) ?: app.filesDir
        val geoip = File(dir, "geoip.db")
        // Bytes become a List because arrays compare by identity in assertEquals.
        val raw = { id: Int -> app.resources.openRawResource(id).use { it.readBytes().toList() } }
        // installed by the application's onCreate
        assertEquals(raw(R.raw.geoip), geoip.readBytes().toList())
        geoip.writeText("x")
        File(dir, "geosite.db").delete()
        // Without force, only missing files are copied. The edited geoip keeps "x" and the deleted
        // geosite comes back.
        assertTrue(RouteAssets.installAssets(app))
        assertEquals(listOf("x".toByteArray().toList(), raw(R.raw.geosite)), listOf(geoip, File(dir, "geosite.db")).map { it.readBytes().toList() })
        // Force overwrites existing files with the raw resources.
        RouteAssets.installAssets(app, true)
        assertEquals(raw(R.raw.geoip), geoip.readBytes().toList())

        // Running it twice still leaves exactly three rules, so existing rules are not duplicated.
        runBlocking { repeat(2) { RouteAssets.resetRules(app, false) } }
        // The Play Store rule has action 0 and lists its three packages. The two bypass rules have
        // action -1 and match geosite:cn or geoip:cn.
        assertEquals(listOf(
            listOf(app.getString(R.string.route_play_store), 0L, setOf("com.android.vending", "com.google.android.gms", "com.google.android.gsf"), "", "", true),
            listOf(app.getString(R.string.route_bypass_domain), -1L, emptySet<String>(), "geosite:cn", "", true),
            listOf(app.getString(R.string.route_bypass_ip), -1L, emptySet<String>(), "", "geoip:cn", true)),
            SagerDatabase.rulesDao().all().map { listOf(it.name, it.actionInt, it.packages, it.domains, it.ip, it.enabled) })
        // Passing true removes all rules instead of writing defaults.
        runBlocking { RouteAssets.resetRules(app, true) }
        assertEquals(0, SagerDatabase.rulesDao().all().size)
    }

    @Test
    fun countryResourcesProcessFinderAndAppend() {
        // JP has its own flag. TW uses the logo. An unknown code gets the default name and the
        // logo.
        for ((code, name, flag) in listOf(Triple("JP", R.string.JP, R.drawable.cc_jp), Triple("TW", R.string.TW, R.drawable.logo),
            Triple("XX", R.string.country_Default, R.drawable.logo)))
            assertEquals(app.getString(name) to flag, CountryResources.getCountryName(code) to CountryResources.getFlagResource(code))

        val me = ProcessFinder.getCurrentProcessInfo(app)
        // The test runs in the app's main process under its own pid.
        assertEquals(Process.myPid() to true, me.pid to me.isMainProcess)

        // Trace: null and "a" give "a". A single value and "b" give a new two-item list. An
        // ArrayList is appended in place and returned as the same object.
        assertEquals("a", append(null, "a"))
        assertEquals(listOf("a", "b"), append("a", "b"))
        val list = arrayListOf<Any?>("a", "b")
        assertSame(list, append(list, "c"))
        assertEquals(listOf("a", "b", "c"), list)
    }
}
