/*
 * Collects values into one slot, turning a second value into a list.
 */
package com.misadex

@Suppress("UNCHECKED_CAST")
fun append(any: Any?, value: Any?):Any? {
    return if(any == null) {
        value
    } else if(any is ArrayList<*>) {
        (any as ArrayList<Any?>).add(value)
        any
    } else {
        ArrayList<Any?>(4).apply {
            add(any)
            add(value)
        }
    }
}
