/*
 * Reads and writes proxy rows through SagerDatabase. It tells DatabaseObservers which profile id
 * changed after saves, selection refreshes and traffic reports.
 */
package rocket.service.superv.database

import rocket.service.superv.aidl.TrafficData

object ProfileStore {
    fun findById(id: Long): ProxyEntity? = SagerDatabase.proxyDao.query("id = ?", id).firstOrNull()

    fun save(p: ProxyEntity) {
        SagerDatabase.proxyDao.update(p)
        DatabaseObservers.notifyProxyUpdated(p.id)
    }

    fun setSelected(id: Long, refresh: Boolean) {
        if (refresh) DatabaseObservers.notifyProxyUpdated(id)
    }

    // post is not used: nothing observes the rule rows.
    suspend fun createRule(rule: RuleEntity, post: Boolean) {
        rule.id = SagerDatabase.rulesDao().insert(rule)
    }

    fun updateTrafficFromBroadcast(data: TrafficData) {
        // Both directions count as usage, so tx 300 and rx 700 take 1000 bytes off the reward
        // balance.
        AppDatabaseHolder.addUsage(data.tx + data.rx)
        DatabaseObservers.notifyProxyUpdated(data.profileId)
    }
}
