/*
 * Callback that receives the store and the key of a changed preference.
 */
package com.misadex

import androidx.preference.PreferenceDataStore

interface OnPreferenceDataStoreChangeListener {
    fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String)
}
