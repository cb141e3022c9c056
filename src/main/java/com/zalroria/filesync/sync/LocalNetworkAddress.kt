/*
 * Finds the device's IPv4 address for other devices to reach. currentIpv4 turns the system's
 * non-loopback interfaces into Interface snapshots and passes them, along with the
 * wifiDirectActive flag, to selectIpv4, which filters them, ranks them by priority and returns the
 * first usable address.
 */
package com.zalroria.filesync.sync

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

internal object LocalNetworkAddress {
    data class Interface(
        val name: String,
        val up: Boolean,
        val addresses: List<Inet4Address>
    )

    /**
     * Marked volatile so that a value set on one thread is seen by currentIpv4 on another. Java
     * callers read it through isWifiDirectActive().
     */
    @Volatile
    @get:JvmName("isWifiDirectActive")
    var wifiDirectActive: Boolean = false

    fun currentIpv4(): String? = try {
        selectIpv4(
            NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) }.orEmpty()
                .mapNotNull { nic ->
                    try {
                        if (nic.isLoopback) return@mapNotNull null
                        Interface(
                            name = nic.name.orEmpty(),
                            up = nic.isUp,
                            addresses = Collections.list(nic.inetAddresses)
                                .filterIsInstance<Inet4Address>()
                        )
                    } catch (_: Exception) { null }
                },
            wifiDirectActive
        )
    } catch (_: Exception) { null }

    // Picks the first usable IPv4 address, preferring interfaces with a lower priority value.
    // The Wi-Fi Direct group owner address is skipped unless Wi-Fi Direct is active.
    internal fun selectIpv4(interfaces: List<Interface>, directActive: Boolean): String? =
        interfaces.filter { it.up && (directActive || !isDirectInterface(it.name)) }
            .sortedBy { priority(it.name) }
            .asSequence()
            .flatMap { it.addresses.asSequence() }
            .firstOrNull {
                // Sorting is stable, so interfaces of equal priority keep the system's order. The
                // result is null when no address passes these checks.
                !it.isLoopbackAddress && !it.isLinkLocalAddress &&
                    !it.isAnyLocalAddress && !it.isMulticastAddress &&
                    (directActive || it.hostAddress != "192.168.49.1")
            }?.hostAddress

    private fun isDirectInterface(name: String): Boolean = name.lowercase().contains("p2p")

    internal fun priority(name: String): Int {
        val value = name.lowercase()
        return when {
            // This check comes first, so a name such as p2p-wlan0-0 ranks 0 rather than 1. For
            // comparison, eth0 gives 2 and rmnet0 gives 3.
            isDirectInterface(value) -> 0
            value.contains("wlan") || value.contains("wifi") -> 1
            value.contains("eth") -> 2
            else -> 3
        }
    }

}
