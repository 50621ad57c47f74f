/*
 * Maps two-letter country codes to localized display names and flag drawables, falling back to a
 * default string or the app logo when a code is not listed. Both lookups sit in a companion
 * object, so callers use them without an instance. Name lookup reads strings through
 * SagerNet.appContext(), so that context must be available when it is called. The two maps differ:
 * TW, BR and ES have names but no flag.
 */
package com.misadex

import com.sinogist.osm.rkt.R
import rocket.service.superv.SagerNet

abstract class CountryResources {

    companion object Lookup {

        private val flagIcons = mapOf(
            "JP" to R.drawable.cc_jp,
            "SG" to R.drawable.cc_sg,
            "KR" to R.drawable.cc_kr,
            "US" to R.drawable.cc_us,
            "CA" to R.drawable.cc_ca,
            "DE" to R.drawable.cc_de,
            "GB" to R.drawable.cc_gb,
            "FR" to R.drawable.cc_fr,
            "IE" to R.drawable.cc_ie,
            "IN" to R.drawable.cc_in,
            "MX" to R.drawable.cc_mx,
            "NL" to R.drawable.cc_nl,
            "PL" to R.drawable.cc_pl,
            "RU" to R.drawable.cc_ru,
            "SE" to R.drawable.cc_se,
            "AU" to R.drawable.cc_au
        )

        private val countryNames = mapOf(
            "JP" to R.string.JP,
            "SG" to R.string.SG,
            "KR" to R.string.KR,
            "TW" to R.string.TW,

            "US" to R.string.US,
            "CA" to R.string.CA,

            "DE" to R.string.DE,
            "GB" to R.string.GB,
            "FR" to R.string.FR,
            "BR" to R.string.BR,
            "ES" to R.string.ES,

            "IE" to R.string.IE,
            "IN" to R.string.IN,
            "MX" to R.string.MX,
            "NL" to R.string.NL,
            "PL" to R.string.PL,
            "RU" to R.string.RU,
            "SE" to R.string.SE,

            "AU" to R.string.AU
        )

        @JvmStatic
        fun getCountryName(countryCode: String): String {
            // Lookup is an exact, case-sensitive match, so "jp" misses and yields the
            // country_Default string.
            val countryNameResId = countryNames[countryCode]
            return if (countryNameResId != null) {
                SagerNet.appContext().getString(countryNameResId)
            } else {
                SagerNet.appContext().getString(R.string.country_Default)
            }
        }

        fun getFlagResource(countryCode: String): Int {
            // For example, "TW" has a name entry but no flag entry, so it gets R.drawable.logo.
            return flagIcons[countryCode] ?: R.drawable.logo
        }
    }

}
