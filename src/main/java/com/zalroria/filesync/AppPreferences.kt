/*
 * Reads and writes the app's user settings in one private SharedPreferences file and connects them
 * to AppCompat's per-app locale and night-mode APIs. Language reads prefer the live application
 * locale and fall back to the stored value, while setLanguage writes both. The theme flag is
 * migrated lazily from an older string key the first time isForceWhite runs, and nightMode builds
 * on that flag. AppUpdateManager uses the same file name for its own keys.
 */
package com.zalroria.filesync

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

object AppPreferences {
    private const val PREFS = "file_sync_preferences"
    private const val LANGUAGE = "app_language"
    private const val LEGACY_THEME = "app_theme"
    private const val FORCE_WHITE_THEME = "force_white_theme"

    fun language(context: Context): String {
        // The application locale takes precedence over the stored preference.
        val applicationLanguage = AppCompatDelegate.getApplicationLocales()[0]?.language
        // Only vi and en are recognised from the locale. Any other application locale, or none at
        // all, falls through to the stored value, which setLanguage limits to vi, en or system.
        if (applicationLanguage.equals("vi", ignoreCase = true)) return "vi"
        if (applicationLanguage.equals("en", ignoreCase = true)) return "en"
        return preferences(context).getString(LANGUAGE, "system") ?: "system"
    }

    fun isForceWhite(context: Context): Boolean {
        val prefs = preferences(context)
        // The migration runs once: when only the old key exists, a stored light becomes true and
        // anything else becomes false. The old key is then removed, so this branch is not taken
        // again. apply updates the in-memory map at once, so the read below already sees the
        // migrated value.
        if (!prefs.contains(FORCE_WHITE_THEME) && prefs.contains(LEGACY_THEME)) {
            prefs.edit()
                .putBoolean(FORCE_WHITE_THEME, prefs.getString(LEGACY_THEME, "system") == "light")
                .remove(LEGACY_THEME)
                .apply()
        }
        return prefs.getBoolean(FORCE_WHITE_THEME, false)
    }

    fun nightMode(context: Context): Int {
        return when {
            isForceWhite(context) -> AppCompatDelegate.MODE_NIGHT_NO
            // Below Android 9, without the white override, the app is forced dark rather than
            // following the system; for example, API 27 gives MODE_NIGHT_YES.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    }

    /**
     * Each of the two sync servers has its own flag, and both default to off.
     */
    fun isServerEnabled(context: Context, music: Boolean): Boolean = preferences(context).getBoolean(
        if (music) "music_sync_enabled" else "documents_sync_enabled",
        false
    )

    fun setLanguage(context: Context, language: String) {
        // Any value other than vi or en is stored as system, and system clears the per-app locale
        // so the device locale applies.
        val normalized = if (language in setOf("vi", "en")) language else "system"
        preferences(context).edit().putString(LANGUAGE, normalized).apply()
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(if (normalized == "system") "" else normalized)
        )
    }

    fun isEnglish(context: Context): Boolean {
        // The fallback chain runs only when no application locale is set.
        val locale = AppCompatDelegate.getApplicationLocales()[0]
            ?: when (language(context)) {
                "en" -> Locale.ENGLISH
                "vi" -> Locale("vi", "VN")
                else -> context.resources.configuration.locale
            }
        // Every language other than Vietnamese counts as English, so a French locale returns true.
        return !locale.language.equals("vi", ignoreCase = true)
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
