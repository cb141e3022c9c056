package com.zalroria.filesync

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE)

    @get:Rule
    val temp = TemporaryFolder()

    @After
    fun reset() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    private fun menu(activity: SyncActivity, id: Int) {
        activity.findViewById<View>(R.id.nav_menu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
    }

    private fun chooseLanguageFromMenu(activity: SyncActivity, index: Int) {
        menu(activity, R.id.nav_language)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
    }

    @Test
    fun eachSettingTakesEffect() {
        val dir = temp.newFolder("music").apply { File(this, "a.mp3").writeText("abc") }
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { main ->
            val sync = main.get()
            fun visible(id: Int) = sync.findViewById<View>(id).visibility == View.VISIBLE
            assertTrue(visible(R.id.servers_disabled_hint))
            menu(sync, R.id.nav_settings)
            val started = shadowOf(sync).nextStartedActivity
            Robolectric.buildActivity(SettingsActivity::class.java, started).setup().use { controller ->
                val settings = controller.get()
                val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
                fun pref(key: String) = fragment.findPreference<Preference>(key)!!

                pref("music_sync_enabled").performClick()
                main.pause().resume()
                assertTrue(visible(R.id.music_sync_card))
                assertFalse(visible(R.id.documents_sync_card) || visible(R.id.servers_disabled_hint))
                pref("music_sync_enabled").performClick()
                main.pause().resume()
                assertTrue(visible(R.id.servers_disabled_hint) && !visible(R.id.music_sync_card))

                pref("force_white_theme").performClick()
                assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

                pref("music_server_folder").performClick()
                shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(dir)))
                assertEquals(dir.name, pref("music_server_folder").summary)
                (pref("cache_mode") as ListPreference).value = "filesize"
                val cache = pref("music_server_cache")
                assertEquals(settings.getString(R.string.settings_cache_not_built), cache.summary)
                cache.performClick()
                waitFor { cache.summary == settings.getString(R.string.settings_cache_built) }
                assertFalse(app.filesDir.listFiles()!!.single { it.name.startsWith("sync-cache-music") }.readText().contains("crc"))

                pref("battery_optimization").performClick()
                val battery = shadowOf(settings).nextStartedActivity
                assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
                assertEquals("package:${app.packageName}", battery.dataString)

                assertTrue(pref("app_language").callChangeListener("en"))
                assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
                assertTrue(AppPreferences.isEnglish(settings))
                chooseLanguageFromMenu(sync, 2)
                assertEquals("vi", AppCompatDelegate.getApplicationLocales().toLanguageTags())
                assertFalse(AppPreferences.isEnglish(sync))
                chooseLanguageFromMenu(sync, 0)
                assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
                assertEquals("system", AppPreferences.language(sync))
            }
        }
    }

    @Test
    fun forceWhiteMigratesLegacyThemeOnce() {
        prefs.edit().putString("app_theme", "light").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppPreferences.nightMode(app))
        assertFalse(prefs.contains("app_theme"))
        prefs.edit().clear().putString("app_theme", "dark").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppPreferences.nightMode(app))
        prefs.edit().putString("app_theme", "light").commit()
        assertFalse(AppPreferences.isForceWhite(app))
    }

    @Test
    fun languageIsNormalisedAndApplicationLocaleWins() {
        Robolectric.buildActivity(SettingsActivity::class.java).setup().use {
            AppPreferences.setLanguage(app, "fr")
            assertEquals("system", prefs.getString("app_language", null))
            assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
            AppPreferences.setLanguage(app, "vi")
            assertEquals("vi", AppPreferences.language(app))
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"))
            assertEquals("en", AppPreferences.language(app))
            assertTrue(AppPreferences.isEnglish(app))
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("fr"))
            assertEquals("vi", AppPreferences.language(app))
            assertTrue(AppPreferences.isEnglish(app))
        }
    }
}
