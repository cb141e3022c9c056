/*
 * Covers the Wi-Fi Direct tab and the address rules behind it. A full activity run is driven by
 * faked connection-change broadcasts, DirectServerAddress's connected and disconnected transitions
 * are checked as plain functions, and LocalNetworkAddress.selectIpv4 gets hand-built interface
 * lists. States are compared whole, so each expected value pins all five fields at once.
 */
package com.zalroria.filesync

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zalroria.filesync.sync.LocalNetworkAddress
import java.net.Inet4Address
import java.net.InetAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiDirectTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * wifiDirectActive is a shared static flag that the activity sets, so it is reset after each
     * test to keep it from leaking into the next.
     */
    @After
    fun reset() {
        LocalNetworkAddress.wifiDirectActive = false
    }

    /**
     * Sends the connection-changed broadcast with a fixed group owner address; only formed and
     * owner vary.
     */
    private fun connection(formed: Boolean, owner: Boolean = false) = app.sendBroadcast(
        Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
            WifiP2pManager.EXTRA_WIFI_P2P_INFO,
            WifiP2pInfo().apply { groupFormed = formed; isGroupOwner = owner; groupOwnerAddress = InetAddress.getByName("192.168.49.1") },
        ),
    )

    @Test
    fun groupStartsAndConnectionSetsServerAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
        // The stored address is what the client field shows before any group forms and what it
        // returns to afterwards.
        app.getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE).edit().putString("server_address", "10.0.0.7").commit()
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val tabs = activity.findViewById<TabLayout>(R.id.sync_tabs)
            fun tab(index: Int) = tabs.getTabAt(index)!!.select().also { waitFor { true } }
            fun status() = activity.findViewById<TextView>(R.id.wifi_status).text.toString()

            tab(2)
            activity.findViewById<TextView>(R.id.start_wifi_direct).performClick()
            waitFor { status() == "Group started: this device serves" }
            assertTrue(LocalNetworkAddress.wifiDirectActive)
            // An owner broadcast leaves the "this device serves" status unchanged.
            connection(formed = true, owner = true)
            waitFor { true }
            assertEquals("Group started: this device serves", status())

            tab(1)
            val field = activity.findViewById<EditText>(R.id.client_address)
            assertEquals("10.0.0.7", field.text.toString())
            // As a client, the field takes the owner's address. When the group dissolves, it
            // reverts to the stored address and the active flag is cleared.
            connection(formed = true)
            waitFor { field.text.toString() == "192.168.49.1" }
            connection(formed = false)
            waitFor { field.text.toString() == "10.0.0.7" }
            assertFalse(LocalNetworkAddress.wifiDirectActive)

            connection(formed = true)
            waitFor { field.text.toString() == "192.168.49.1" }
            // Once the user types over the automatic address, later connects and disconnects leave
            // the typed value alone.
            field.setText("10.0.0.9")
            connection(formed = true)
            waitFor { true }
            assertEquals("10.0.0.9", field.text.toString())
            connection(formed = false)
            waitFor { true }
            assertEquals("10.0.0.9", field.text.toString())

            tab(2)
            activity.findViewById<TextView>(R.id.disconnect_wifi_direct).performClick()
            waitFor { status() == "Disconnected" }
            assertFalse(LocalNetworkAddress.wifiDirectActive)
        }
    }

    /**
     * Trace: joining as a client sets the address, remembers it as automatic and saves 10.0.0.7.
     * Joining as owner changes nothing. Moving to another owner keeps the saved address, and
     * disconnecting restores the start state exactly. A typed value survives both calls, and a
     * blank current address is never saved.
     */
    @Test
    fun addressFollowsConnectionUnlessReplaced() {
        val empty = DirectServerAddressState("10.0.0.7", null, null, true, null)
        val joined = DirectServerAddress.connected(empty, "192.168.49.1", false)
        assertEquals(DirectServerAddressState("192.168.49.1", "192.168.49.1", "10.0.0.7", true, null), joined)
        assertEquals(empty, DirectServerAddress.connected(empty, "192.168.49.1", true))
        val moved = DirectServerAddress.connected(joined, "192.168.49.7", false)
        assertEquals(DirectServerAddressState("192.168.49.7", "192.168.49.7", "10.0.0.7", true, null), moved)
        assertEquals(empty, DirectServerAddress.disconnected(moved, "10.0.0.2"))
        val typed = joined.copy(current = "10.0.0.9")
        assertEquals(typed, DirectServerAddress.connected(typed, "192.168.49.1", false))
        assertEquals(DirectServerAddressState("10.0.0.9", null, null, true, null), DirectServerAddress.disconnected(typed, null))
        assertNull(DirectServerAddress.connected(empty.copy(current = " "), "192.168.49.1", false).previous)
    }

    @Test
    fun staleLegacyAddressMovesOutOnce() {
        val legacy = DirectServerAddressState("192.168.49.1", null, null, false, null)
        val migrated = DirectServerAddress.disconnected(legacy, "10.0.0.2")
        assertEquals(DirectServerAddressState(null, null, null, true, "192.168.49.1"), migrated)
        val again = migrated.copy(current = "192.168.49.1")
        assertEquals(again, DirectServerAddress.disconnected(again, "10.0.0.2"))
        assertEquals(legacy.copy(migrationComplete = true), DirectServerAddress.disconnected(legacy, "192.168.49.5"))
        assertEquals(legacy, DirectServerAddress.disconnected(legacy, null))
        val automatic = legacy.copy(automatic = "192.168.49.1")
        assertEquals(DirectServerAddressState(null, null, null, true, null), DirectServerAddress.disconnected(automatic, "10.0.0.2"))
    }

    @Test
    fun selectIpv4PrefersWifiAndSkipsDirectUnlessActive() {
        fun nic(name: String, vararg ips: String, up: Boolean = true) =
            LocalNetworkAddress.Interface(name, up, ips.map { InetAddress.getByName(it) as Inet4Address })
        val nics = listOf(
            nic("rmnet0", "10.1.0.5"), nic("eth0", "169.254.1.1", "192.168.1.9"), nic("wlan1", "10.2.0.5", up = false),
            nic("wlan0", "127.0.0.1", "192.168.49.1", "192.168.0.4"), nic("p2p-wlan0-0", "192.168.49.1"),
        )
        assertEquals("192.168.0.4", LocalNetworkAddress.selectIpv4(nics, false))
        assertEquals("192.168.49.1", LocalNetworkAddress.selectIpv4(nics, true))
        assertEquals("192.168.1.9", LocalNetworkAddress.selectIpv4(nics.take(3), false))
        assertNull(LocalNetworkAddress.selectIpv4(listOf(nic("p2p0", "192.168.49.9"), nic("lo", "127.0.0.1")), false))
    }
}
