package com.zalroria.filesync

internal object UpdateVersion {
    // Compares the newest release build code with the installed release build
    // code, taken from the third dot-separated part of the version name.

    fun buildCode(version: String): Int? =
        version.split('.').getOrNull(2)?.toIntOrNull()?.takeIf { it >= 0 }

    fun isNewer(latest: Int?, installedVersion: String): Boolean {
        // An installed version without a numeric third part never reports an update; "1.0.7" gives
        // 7, "1.2" gives null.
        val installed = buildCode(installedVersion) ?: return false
        return latest != null && latest >= 0 && latest > installed
    }
}
