package com.misadex

import com.sinogist.osm.rkt.R
import rocket.service.superv.SagerNet
import rocket.service.superv.database.ProxyEntity

object NodeLatencyTester {
    /** Latency in ms of a timed TCP connect to the node's server. */
    fun test(entity: ProxyEntity, test: UrlTest): Int {
        val bean = entity.requireBean()
        if (bean.address.isBlank() || bean.port <= 0) {
            throw LatencyTestErrors.NodeTestException(SagerNet.appContext().getString(R.string.node_config_invalid, entity.name))
        }
        return test.connect(bean.address, bean.port)
    }
}
