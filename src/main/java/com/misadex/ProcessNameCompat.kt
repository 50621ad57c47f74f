package com.misadex

import java.io.File

object ProcessNameCompat {
    // cmdline holds the NUL-separated arguments; the first is the process name.
    fun read(): String? = runCatching { File("/proc/self/cmdline").readText().substringBefore('\u0000') }
        .getOrNull()?.takeIf { it.isNotEmpty() }
}
