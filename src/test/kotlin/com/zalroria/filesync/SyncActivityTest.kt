/*
 * Launches SyncActivity once and checks what startup leaves behind in the process: the first
 * security provider, the default TLS socket factory, the crash reporter and the night mode. It
 * then selects each of the three tabs and finds a view that belongs to that tab.
 */
package com.zalroria.filesync

import android.view.View
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.acra.ACRA
import java.security.Security
import javax.net.ssl.HttpsURLConnection
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SyncActivityTest {
    @Test
    fun launchesAndShowsEachTab() {
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals("Conscrypt", Security.getProviders()[0].name)
            // assertSame needs the very factory object from LegacyTls.client to be installed as
            // the process default, not an equal copy.
            assertSame(LegacyTls.client(activity).sslSocketFactory, HttpsURLConnection.getDefaultSSLSocketFactory())
            assertTrue(ACRA.isInitialised)
            // Exactly one ACRA "initializing..." log line means startup initialised the reporter
            // once and not twice.
            assertEquals(1, ShadowLog.getLogsForTag(ACRA.LOG_TAG).count { it.msg.endsWith(", initializing...") })
            assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
            val tabs = activity.findViewById<TabLayout>(R.id.sync_tabs)
            assertEquals(3, tabs.tabCount)
            assertNotNull(activity.findViewById<View>(R.id.web_upload_card))
            tabs.getTabAt(1)!!.select()
            // A tab's content appears only after the main looper runs, so each select gets one
            // idle pass before the lookup.
            waitFor { true }
            assertNotNull(activity.findViewById<View>(R.id.client_address))
            tabs.getTabAt(2)!!.select()
            waitFor { true }
            assertNotNull(activity.findViewById<View>(R.id.start_wifi_direct))
        }
    }
}
