package com.zalroria.filesync

object DirectServerAddress {
    /**
     * Adopts the connected address unless the user is editing or has replaced
     * the automatic address by hand.
     */
    fun connected(state: DirectServerAddressState, ip: String, userEditing: Boolean): DirectServerAddressState =
        when {
            userEditing -> state
            // A manual replacement shows as a current address that differs from the last automatic
            // one.
            state.automatic != null && state.current != state.automatic -> state
            else -> state.copy(
                previous = if (state.automatic == null) state.current?.takeIf { it.isNotBlank() && it != ip }
                           else state.previous,
                current = ip,
                automatic = ip
            )
        }

    /**
     * Drops the automatic address on disconnect and, once, moves a stale
     * Wi‑Fi Direct address out of the current one.
     */
    fun disconnected(
        state: DirectServerAddressState,
        localIp: String?
    ): DirectServerAddressState {
        val hadAutomaticAddress = state.automatic != null
        var result = if (hadAutomaticAddress) {
            state.copy(
                current = if (state.current == state.automatic) state.previous?.takeIf { it.isNotBlank() } else state.current,
                automatic = null,
                previous = null
            )
        } else state
        result = when {
            // Having had an automatic address completes the migration without checking the
            // address.
            hadAutomaticAddress && !result.migrationComplete ->
                result.copy(migrationComplete = true)
            !result.migrationComplete && localIp != null -> (
                if (result.current == "192.168.49.1" && !localIp.startsWith("192.168.49."))
                    result.copy(current = null, legacyBackup = result.current)
                else result
                ).copy(migrationComplete = true)
            else -> result
        }
        return result
    }
}
