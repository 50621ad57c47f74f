/*
 * Wraps coroutine dispatchers. withDefault and withMain suspend the caller, run the block on
 * Default or Main, and return its result. The launch helpers start fire-and-forget jobs in
 * GlobalScope on Default, Main or IO. These jobs are tied to no lifecycle, so they run to
 * completion unless the caller cancels the returned Job.
 */
package com.misadex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineLauncher {

    suspend fun <T> withDefault(
        block: suspend CoroutineScope.() -> T,
    ) : T {
        return withContext(Dispatchers.Default, block)
    }

    suspend fun <T> withMain(
        block: suspend CoroutineScope.() -> T,
    ) : T {
        return withContext(Dispatchers.Main, block)
    }

    fun launchDefault(
        block: suspend CoroutineScope.() -> Unit,
    ) : Job {
        return GlobalScope
            .launch(
                context = Dispatchers.Default,
                block = block
        )
    }

    fun launchMain(
        block: suspend CoroutineScope.() -> Unit
    ) : Job {
        return GlobalScope
            .launch(
                context = Dispatchers.Main,
                block = block
            )
    }

    fun launchIo(
        block: suspend CoroutineScope.() -> Unit,
    ) : Job {
        return GlobalScope
            .launch(
                context = Dispatchers.IO,
                block = block
            )
    }

    /**
     * Launches [block] on the main dispatcher from inside a blocking call;
     * returns once the job has been launched.
     */
    fun runBlocking(
        block: suspend CoroutineScope.() -> Unit,
    ) {
        // The launched job is not a child of this runBlocking, so the block may still be pending
        // when the call returns. When called from the main thread, it runs only after the caller
        // yields.
        kotlinx.coroutines.runBlocking {
            GlobalScope
                .launch(
                    context = Dispatchers.Main,
                    block = block
                )
        }
    }
}
