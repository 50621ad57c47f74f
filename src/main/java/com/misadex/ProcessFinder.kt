/*
 * Lists running processes that share this app's uid and identifies the current one among them.
 * getCurrentProcessInfo searches getSameUidProcesses by pid. If the pid is not found, it builds a
 * fallback entry from getCurrentProcessName with importance 0 and isMainProcess false. Name
 * resolution picks an API by SDK level.
 */
package com.misadex

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

object ProcessFinder {
    fun getSameUidProcesses(context: Context): List<ProcessInfo> {
        val myUid = context.applicationInfo.uid
        val myProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list yields an empty list, not an error.
        val processes = activityManager?.runningAppProcesses ?: return emptyList()
        return processes.filterNotNull().filter { it.uid == myUid }
            .map { ProcessInfo(
                name = it.processName,
                pid = it.pid,
                importance = it.importance,
                isMainProcess = it.processName == myProcessName
            ) }
    }

    fun getCurrentProcessInfo(context: Context): ProcessInfo {
        val myPid = android.os.Process.myPid()
        return getSameUidProcesses(context).find { it.pid == myPid } ?: ProcessInfo(
            name = getCurrentProcessName(),
            pid = myPid,
            importance = 0,
            isMainProcess = false
        )
    }

    fun getCurrentProcessName() = when {
        // The comparison is strictly greater, so API 33 itself takes the P branch below.
        Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU -> {
            android.os.Process.myProcessName()
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            Application.getProcessName() ?: ProcessNameCompat.read() ?: ""
        }
        // Fallback when the framework APIs are unavailable
        else -> ProcessNameCompat.read() ?: ""
    }
}
