/*
 * Shows the about screen. After the view exists, it sets the toolbar title and fills the version,
 * website and feedback rows. Tapping the website row sends an ACTION_VIEW intent for a web address
 * to the system. Tapping the feedback row formats a message with a contact line and version
 * details and shows it in a dialog.
 */
package rocket.service.superv.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sinogist.osm.rkt.R
import com.misadex.AppInfo
import com.misadex.showMessageDialog

class AboutFragment : ToolbarFragment(R.layout.layout_about) {
    private fun initViews() {
        // Each lookup goes through the fragment's nullable view, so a missing row is simply left
        // untouched rather than failing.
        val versionText: TextView? = view?.findViewById(R.id.version_item)
        val websiteText: TextView? = view?.findViewById(R.id.website_item)
        val feedbackText: TextView? = view?.findViewById(R.id.feedback_item)

        // Get app version
        val version = "2.5"
        versionText?.text = "${getString(R.string.app_version)}: $version"

        // Website
        websiteText?.text = getString(R.string.officialWebsite)

        // Feedback
        feedbackText?.text = getString(R.string.feedback_title)

        // Set up click listeners
        websiteText?.setOnClickListener {
            // Open website in browser
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/"))
            startActivity(intent)
        }

        feedbackText?.setOnClickListener {
            // The contact line and the version pair (the shown version, then AppInfo's version,
            // joined by @) are format arguments whose placement is set by the feedback_content
            // string.
            val feedbackContent = getString(
                R.string.feedback_content,
                "\n\n support@mail.example \n\n",
                "\n\n$version@${AppInfo.instance.getAppVersion()}"
            )

            // The dialog can be cancelled but shows no cancel button.
            requireActivity().showMessageDialog(
                feedbackContent,
                getString(R.string.feedback_title),
                cancelable = true,
                showCancelButton = false
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.menu_about)
        // initViews reads through the fragment's view, so it must run here and not before the view
        // is created.
        initViews()
    }
}
