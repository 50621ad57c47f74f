/*
 * Holds the ad and rate settings that are exchanged as JSON under single-letter keys and passed
 * through NativeHelper on the way in and out. parse runs the input through NativeHelper.foo3 and
 * then Gson. serialize runs Gson and then NativeHelper.foo2. Both use mode 2. Every failure path
 * in parse returns a default AdConfig, so callers always get an object.
 */
package rocket.service.superv.database

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.misadex.AdLogger
import java.io.Serializable
import rocket.service.superv.utils.NativeHelper

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * Gson can then start from these defaults, and keys missing from the JSON keep them.
 */
data class AdConfig(
    @field:SerializedName("a") var bannerMainId: String = "",
    @field:SerializedName("b") var fullMainId: String = "",
    @field:SerializedName("d") var rewardedAdId: String = "",
    @field:SerializedName("c") var appOpenAdId: String = "",
    @field:SerializedName("l") var bannerNodeListId: String = "",

    @field:SerializedName("e") var maxAdWaitingSecond: Long = 30,
    @field:SerializedName("g") var message: String = "",
    @field:SerializedName("f") var maxAdLoadRetry: Int = 3,

    @field:SerializedName("h") var rateKBpsCtlDefault: Long = 0,
    @field:SerializedName("i") var rateKBpsCtlVIPDiff: Long = 0,

    @field:SerializedName("j") var skipUrlTest: Int = 0,
    @field:SerializedName("k") var rewardCoefficient: Long = 10,
    @field:SerializedName("m") val rewardExtendDays: Long = 0
    , @field:SerializedName("n") var sxwlAppId: String? = null
) : Serializable {


    override fun toString(): String = Gson().toJson(this)

    /**
     * A null or blank value, such as " ", falls back to the fixed "82364".
     */
    fun sxwlAppIdOrDefault(): String =
        sxwlAppId?.takeIf { it.isNotBlank() } ?: "82364"

    companion object {

        private const val serialVersionUID: Long = 1L

        @JvmField
        val gson = Gson()

        // Decodes the native-encoded payload and parses it; falls back to defaults on any failure
        fun parse(s: String): AdConfig {
            // The outer try covers failures in the native call; the inner one covers malformed
            // JSON. Both paths end in defaults.
            try {
                val decoded = NativeHelper.foo3(s, 2).takeIf { it.isNotEmpty() }
                if (decoded == null) {
                    AdLogger.d("ConfigParse:Empty", null)
                    return AdConfig()
                }
                return try {
                    gson.fromJson(decoded, AdConfig::class.java)
                } catch (e: Exception) {
                    AdLogger.d("ConfigParse:Err", e.message)
                    AdConfig()
                }
            } catch (e: Exception) {
                AdLogger.d("ConfigParse:Err", e.message)
            }
            return AdConfig()
        }

        /**
         * This is an extension function declared inside the companion object, so it is only
         * callable where the companion is in scope. If toJson throws, the literal "{}" is still
         * passed to foo2.
         */
        fun AdConfig.serialize(): String {
            val json = try {
                gson.toJson(this)
            } catch (e: Exception) {
                AdLogger.d("ConfigSerialize:Err", e.message)
                e.printStackTrace()
                "{}"
            }
            return NativeHelper.foo2(json, 2)
        }
    }


}
