/*
 * Holds at most one listener. Setting a new one replaces the old, and notices sent while no
 * listener is set are dropped.
 */
package rocket.service.superv.database

object DatabaseObservers {
    interface Listener {
        fun onProxyUpdated(id: Long)
    }

    @Volatile
    private var listener: Listener? = null

    fun setListener(l: Listener?) { listener = l }
    fun notifyProxyUpdated(id: Long) { listener?.onProxyUpdated(id) }
}
