/*
 * Each test launches the app ready to use and selects a navigation drawer item by id, idling so
 * that its screen is shown. The about test checks the version text, the feedback dialog's content,
 * and that only one feedback dialog is open at a time. It also checks that the website item fires
 * a view intent. The debug test checks that clearing resets the terms time and shows a toast, and
 * that the crash button throws.
 */
package rocket.service.superv.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sinogist.osm.rkt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rocket.service.superv.AppHarness
import rocket.service.superv.database.AppDatabaseHolder

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Calls the activity's navigation handler directly, in place of tapping the drawer.
     */
    private fun open(id: Int) = launchReady().apply {
        onNavigationItemSelected(navigationView.menu.findItem(id)!!)
        AppHarness.idle()
    }

    @Test
    fun aboutShowsVersionFeedbackAndWebsite() {
        val activity = open(R.id.nav_about)
        assertEquals("App version: 2.5", activity.text(R.id.version_item))
        val feedback = activity.view<View>(R.id.feedback_item)
        feedback.performClick()
        val dialog = AppHarness.latestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message must contain the support address and end with the version written twice,
        // joined by "@".
        assertTrue(message, "support@mail.example" in message && message.endsWith("2.5@2.5"))
        // Not twice on screen at a time; again once closed.
        val shown = ShadowDialog.getShownDialogs().size
        feedback.performClick()
        // A second click while the dialog is open adds no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        feedback.performClick()
        // After the first dialog is closed, a click opens exactly one more, and it is a new
        // instance.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        assertTrue(AppHarness.latestDialog() !== dialog)
        activity.view<View>(R.id.website_item).performClick()
        // Robolectric records the started intent rather than opening a browser.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun debugClearsSettingsAndCrashes() {
        val activity = open(R.id.nav_debug)
        activity.view<View>(R.id.clear_cache_button).performClick()
        assertEquals(0L, AppDatabaseHolder.tosAcceptedTime)
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast())
        // performClick runs the listener on the test thread, so the crash surfaces here as an
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { activity.view<View>(R.id.crash_button).performClick() }
    }
}
