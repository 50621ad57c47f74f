/*
 * Debug screen with two buttons. One throws an IllegalStateException from the click handler to
 * crash the app on purpose. The other clears the settings store and confirms with a toast.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.View
import com.sinogist.osm.rkt.R
import rocket.service.superv.database.AppDatabaseHolder
import rocket.service.superv.databinding.LayoutDebugBinding
import rocket.service.superv.ktx.toast

class DebugFragment : NamedFragment(R.layout.layout_debug) {
    override fun getName() = "Debug"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = LayoutDebugBinding.bind(view)
        binding.crashButton.setOnClickListener {
            throw IllegalStateException("test crash")
        }
        binding.clearCacheButton.setOnClickListener {
            AppDatabaseHolder.instance.settings().clear()
            toast("Cleared").show()
        }
    }
}
