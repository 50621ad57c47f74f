package rocket.service.superv

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.misadex.Bootstrap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import rocket.service.superv.AppHarness.idleUntil

/**
 * The start command (see README): `mvn -B test -Dtest=StartApp [-Daccept=true]`. Starts the backend stand-in,
 * launches MainActivity through the manifest's application, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AppHarness.startBackend()
        val activity = AppHarness.launch().get()
        // A missing property reads as false, so without -Daccept=true the first dialog is left as
        // it is shown.
        if (System.getProperty("accept").toBoolean()) {
            (AppHarness.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { Bootstrap.currentState != Bootstrap.State.LOADING && Bootstrap.currentState != Bootstrap.State.IDLE }
        }
        val dialog = AppHarness.latestDialog()
        val screen = activity.window.decorView
        println("=== screen (${Bootstrap.currentState}) ===")
        AppHarness.visibleTexts(screen).forEach(::println)
        // The file name follows the dialog: target/screen-dialog.png when one shows, else
        // target/screen-home.png.
        val name = if (dialog != null) "dialog" else "home"
        dialog?.let { println("=== dialog ==="); AppHarness.visibleTexts(it.window!!.decorView).forEach(::println) }
        val png = AppHarness.screenshot(dialog?.window?.decorView ?: screen, File("target/screen-$name.png"))
        println("screenshot: ${png.absolutePath}")
        server.stop()
    }
}
