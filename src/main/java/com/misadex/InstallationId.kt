/*
 * Holds an optional installation id and auth token, both printed by toString.
 */
package com.misadex

data class InstallationId(
    val fid : String?,
    val authToken : String?
) {
    override fun toString(): String {
        return "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
    }
}
