package rocket.service.superv.aidl

/** Rates in bytes/s. */
data class SpeedDisplayData(val txRateProxy: Long = 0L, val rxRateProxy: Long = 0L)
