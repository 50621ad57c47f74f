/*
 * Mutable proxy row whose constructor parameters follow the proxy table's column order.
 * requireBean copies only the fields the core needs to start.
 */
package rocket.service.superv.database

class ProxyEntity(
    var id: Long = 0,
    var groupId: Long = 0,
    var name: String = "",
    var country: String = "",
    var highSpeed: Int = 0,
    var latencyLevel: Int = -1,
    var testState: Int = 0,
    var pingMillis: Int = 0,
    var errorMessage: String? = null,
    var address: String = "",
    var port: Int = 0,
    var authType: Int = 0,
) {
    fun requireBean(): ServerBean = ServerBean(address, port, authType)
}

data class ServerBean(val address: String, val port: Int, val authType: Int)
