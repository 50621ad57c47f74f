/*
 * Value holder for one process's name, pid, importance and main-process flag.
 */
package com.misadex

data class ProcessInfo(val name: String, val pid: Int, val importance: Int, val isMainProcess: Boolean)
