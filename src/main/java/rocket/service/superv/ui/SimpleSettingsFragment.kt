/*
 * Settings screen with three switches. Each switch starts from the current value in
 * AppDatabaseHolder and writes its new state under the same store key that value is read from.
 */
package rocket.service.superv.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.sinogist.osm.rkt.R
import rocket.service.superv.database.AppDatabaseHolder

class SimpleSettingsFragment : ToolbarFragment(R.layout.layout_simple_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.menu_settings)
        // Writes go through the store so MainActivity.onPreferenceDataStoreChanged sees them.
        val store = AppDatabaseHolder.configurationStore
        // isChecked is set before the listener is attached, so filling in the switch does not
        // write the value back.
        fun bind(id: Int, on: Boolean, set: (Boolean) -> Unit) = view.findViewById<CompoundButton>(id).run {
            isChecked = on
            setOnCheckedChangeListener { _, checked -> set(checked) }
        }
        // Checked stores "proxy" and unchecked stores "vpn".
        bind(R.id.proxy_mode, AppDatabaseHolder.serviceMode == "proxy") { store.putString("serviceMode", if (it) "proxy" else "vpn") }
        bind(R.id.proxy_apps, AppDatabaseHolder.proxyApps) { store.putBoolean("proxyApps", it) }
        bind(R.id.bypass_mode, AppDatabaseHolder.bypassMode) { store.putBoolean("bypassMode", it) }
    }
}
