/*
 * Formats a byte count in 1024 steps with at most one decimal; for example, 1536 becomes 1.5 KB.
 */
package com.misadex

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object ByteFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")
    private val number = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))

    fun format(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        // The loop stops at TB, so larger values stay in TB.
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return number.format(value) + " " + units[unit]
    }
}
