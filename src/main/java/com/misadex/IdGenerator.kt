/*
 * Random non-negative Long ids from the default Random, always below Long.MAX_VALUE.
 */
package com.misadex

import kotlin.random.Random

class IdGenerator {
    companion object {
        val instance = IdGenerator()
    }

    fun generate(): Long = Random.nextLong(0, Long.MAX_VALUE)
}
