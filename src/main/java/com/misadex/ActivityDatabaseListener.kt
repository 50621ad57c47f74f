package com.misadex

import rocket.service.superv.database.DatabaseObservers
import rocket.service.superv.ui.MainActivity

// Row changes are reported from background threads; the home screen is refreshed on the main thread.
class ActivityDatabaseListener(private val activity: MainActivity) : DatabaseObservers.Listener {
    override fun onProxyUpdated(id: Long) = activity.runOnUiThread { activity.getHomeFragment()?.updateTrafficInfo() }
}
