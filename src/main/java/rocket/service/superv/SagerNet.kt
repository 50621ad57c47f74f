/*
 * Application subclass that stores itself in the companion's application field at start, then
 * reports its source and installs route assets. The companion's start, stop and reload methods
 * reach ProxyVpnService through that field, so none of them may run before onCreate.
 */
package rocket.service.superv

import android.app.Application
import android.content.Context
import android.content.Intent
import com.misadex.AnalyticsReporter
import com.misadex.RouteAssets
import rocket.service.superv.bg.ProxyVpnService

class SagerNet : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        AnalyticsReporter.instance.reportSource(this)
        RouteAssets.installAssets(this)
    }

    companion object {
        lateinit var application: SagerNet

        fun appContext(): Context = application

        /** The service connects to AppDatabaseHolder.selectedProxy. */
        fun startService() {
            application.startService(Intent(application, ProxyVpnService::class.java))
        }

        fun stopService() {
            ProxyVpnService.instance?.stop()
        }

        fun reloadService() {
            // Stop runs first because onStartCommand ignores a start while the current run can
            // still be stopped.
            stopService()
            startService()
        }
    }
}
