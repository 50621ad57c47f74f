/*
 * Serializable holder of two nullable values that prints as "(first, second)".
 */
package com.misadex

import java.io.Serializable

data class Pair(
    val first: Any?, val second: Any?
) : Serializable {
    override fun toString(): String = "($first, $second)"
}
