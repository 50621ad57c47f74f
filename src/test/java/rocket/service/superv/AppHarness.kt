package rocket.service.superv

import android.app.Dialog
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import rocket.service.superv.bg.ProxyVpnService
import rocket.service.superv.ui.MainActivity

/** Runs the app under Robolectric against the backend stand-in, doing Android's part for the service. */
object AppHarness {
    const val FILL = "banner_main:100,inter_main:200,reward_main:300,open_main:150,banner_nodes:120"

    // SxwlHttp reads its URLs once per JVM: each backend replaces the last one on its port.
    private var last: BackendServer? = null

    /** Starts the backend stand-in and points the app's and the ad wrapper's settings at it. */
    fun startBackend(fill: String = FILL): BackendServer {
        val port = last?.port() ?: 0
        last?.stop()
        val server = BackendServer.start(port, File("stubs/backend/data.json"))
        last = server
        val base = "http://127.0.0.1:${server.port()}"
        System.setProperty("backend.url", base)
        System.setProperty("sxwl.url.base", "$base/appApi")
        System.setProperty("sxwl.url.high", "$base/appApi/app/free/biz/high")
        System.setProperty("ad.fill", fill)
        return server
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; background threads get real time meanwhile. */
    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** The service as Android would bind it; call before the activity is created. */
    fun bindableService(): ServiceController<ProxyVpnService> {
        val app = RuntimeEnvironment.getApplication()
        val svc = Robolectric.buildService(ProxyVpnService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyVpnService::class.java), svc.get().onBind(android.content.Intent()))
        return svc
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a person sees in [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        val own = (root as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val children = (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleTexts(g.getChildAt(it)) } }
        return listOfNotNull(own) + children.orEmpty()
    }

    fun screenshot(root: View, file: File): File {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
