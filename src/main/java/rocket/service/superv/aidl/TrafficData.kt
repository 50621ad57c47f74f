package rocket.service.superv.aidl

/** Bytes the proxy core moved since the last report. */
data class TrafficData(val profileId: Long = 0L, val tx: Long = 0L, val rx: Long = 0L)
