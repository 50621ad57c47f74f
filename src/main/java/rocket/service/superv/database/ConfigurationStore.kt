/*
 * Keeps settings in the private "settings" SharedPreferences file. After each write made through
 * put, it tells every registered listener which key changed. Reads go straight to the preferences.
 */
package rocket.service.superv.database

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceDataStore
import com.misadex.OnPreferenceDataStoreChangeListener
import java.util.concurrent.CopyOnWriteArraySet
import rocket.service.superv.SagerNet

class ConfigurationStore : PreferenceDataStore() {
    /**
     * Needs SagerNet.application to be set, so the store cannot be built before
     * Application.onCreate.
     */
    private val prefs = SagerNet.appContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * A copy-on-write set, so listeners can be added or removed while a change is being delivered.
     */
    private val listeners = CopyOnWriteArraySet<OnPreferenceDataStoreChangeListener>()

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) { listeners.add(listener) }
    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) { listeners.remove(listener) }
    /**
     * Clearing does not notify any listener.
     */
    fun clear() = prefs.edit().clear().apply()

    private fun put(key: String, write: SharedPreferences.Editor.() -> Unit) {
        // apply updates the in-memory values at once and writes to disk later, so listeners that
        // run right after already read the new value.
        prefs.edit().apply(write).apply()
        listeners.forEach { it.onPreferenceDataStoreChanged(this, key) }
    }

    override fun putString(key: String, value: String?) = put(key) { putString(key, value) }
    override fun putLong(key: String, value: Long) = put(key) { putLong(key, value) }
    override fun putBoolean(key: String, value: Boolean) = put(key) { putBoolean(key, value) }
    override fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)
    override fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    override fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
}
