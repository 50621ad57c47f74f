/*
 * Closed set of singleton states that an operation's result can be in.
 */
package com.misadex

sealed class ResultState : BaseState() {
    object Idle : ResultState()
    object Loading : ResultState()
    object Success : ResultState()
    object Failure : ResultState()
    object Cancelled : ResultState()
}
