package com.zalroria.filesync

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class InformationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE)

    @Before fun clear() { prefs.edit().clear().commit() }

    private fun check(force: Boolean, results: MutableList<AppUpdateManager.Result>) =
        AppUpdateManager.check(context, force) { results += it }

    @Test
    fun helpButtonsOpenLinksMailAndCopyContact() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        for (id in listOf(R.id.facebook_group, R.id.follow_page, R.id.reddit_support)) {
            activity.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https", intent.data!!.scheme)
        }
        activity.findViewById<View>(R.id.email_support).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@mail.example?subject=File%20Sync%20support", mail.dataString)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        for (id in listOf(R.id.telegram_contact, R.id.messenger_contact)) {
            clipboard.clearPrimaryClip()
            activity.findViewById<View>(id).performClick()
            assertEquals("support_contact", clipboard.primaryClip!!.getItemAt(0).text)
        }
        assertEquals("Copied: support_contact", activity.findViewById<TextView>(R.id.contact_status).text.toString())
    }

    @Test
    fun informationShowsVersionAndUpdateState() {
        for ((feed, expected) in listOf("down" to R.string.update_check_failed,
            "1.1.9" to R.string.update_up_to_date, "1.1.10" to R.string.update_available)) {
            prefs.edit().clear().commit()
            StandIn(feed).use { stub ->
                if (feed == "down") stub.close()
                val activity = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
                assertTrue(activity.findViewById<TextView>(R.id.information_version).text.contains("1.1.9"))
                assertTrue(activity.findViewById<TextView>(R.id.information_build_date).text.contains("2026"))
                val status = activity.findViewById<TextView>(R.id.information_update_status)
                waitFor { status.text != activity.getString(R.string.update_checking) }
                assertEquals(activity.getString(expected), status.text.toString())
                val link = activity.findViewById<View>(R.id.information_update_link)
                assertEquals(expected == R.string.update_available, link.visibility == View.VISIBLE)
                if (link.visibility == View.VISIBLE) {
                    link.performClick()
                    assertEquals("${stub.url}/?q=com.zalroria.filesync", shadowOf(activity).nextStartedActivity.dataString)
                }
            }
        }
    }

    @Test
    fun menuShowsUpdateEntryWhenUnforcedCheckFindsOne() {
        StandIn("1.1.10").use {
            val activity = Robolectric.buildActivity(SyncActivity::class.java).setup().get()
            waitFor {
                activity.findViewById<View>(R.id.nav_menu).performClick()
                ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.nav_update).isVisible
            }
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.nav_update, 0)
            assertEquals("${it.url}/?q=com.zalroria.filesync", shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun unforcedChecksRunEveryThirtyMinutesElseAnswerFromCache() {
        val results = mutableListOf<AppUpdateManager.Result>()
        StandIn("1.1.10").use {
            check(false, results)
            waitFor { results.size == 1 }
        }
        check(false, results)
        prefs.edit().putLong("update_last_check_ms", System.currentTimeMillis() - 29 * 60_000L).commit()
        check(false, results)
        prefs.edit().putLong("update_last_check_ms", System.currentTimeMillis() - 30 * 60_000L).commit()
        check(false, results)
        waitFor { results.size == 4 }
        assertEquals(listOf(AppUpdateManager.Result(true, true), AppUpdateManager.Result(true, false),
            AppUpdateManager.Result(true, false), AppUpdateManager.Result(true, true, failed = true)), results)
    }

    @Test
    fun versionParsing() {
        assertTrue(UpdateVersion.isNewer(10, "1.1.9"))
        assertFalse(UpdateVersion.isNewer(9, "1.1.9"))
        assertFalse(UpdateVersion.isNewer(null, "1.1.9"))
        assertFalse(UpdateVersion.isNewer(10, "1.2"))
        for ((feed, expected) in listOf("1.2" to AppUpdateManager.Result(false, true, failed = true),
            "10" to AppUpdateManager.Result(true, true))) {
            val results = mutableListOf<AppUpdateManager.Result>()
            StandIn(feed).use { check(true, results); waitFor { results.isNotEmpty() } }
            assertEquals(expected, results.single())
        }
    }
}
