package com.zalroria.filesync

// Stored server addresses together with the state of the one-time migration.
data class DirectServerAddressState(
    val current: String?,
    val automatic: String?,
    val previous: String?,
    val migrationComplete: Boolean,
    val legacyBackup: String?
)
