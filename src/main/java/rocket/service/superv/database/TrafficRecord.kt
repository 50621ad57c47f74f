package rocket.service.superv.database

// Defaults on every field give Gson a no-arg constructor, so a missing key reads as zero.
data class TrafficRecord(
    val count: Int = 0,
    val lastTime: Long = 0L,
    val bytesLeft: Long = 0L,
    val expiry: Long = 0L,
    val lastGrant: Long = 0L,
    val usedTotal: Long = 0L,
)
