/*
 * Shows the settings screen: a toolbar whose back arrow closes the activity, and a preference
 * fragment that keeps its values in the "file_sync_preferences" store. The fragment picks the five
 * folder keys with the same picker and save routine SyncActivity uses. It builds each folder's
 * cache on a worker thread, and it switches language and theme. It also opens the system's battery
 * optimization request. showState rewrites every summary from the stored folder URIs and cache
 * files, and it runs on each resume, after each folder pick and after a cache build.
 */
package com.zalroria.filesync

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.zalroria.filesync.databinding.ActivitySettingsBinding
import com.zalroria.filesync.sync.SyncEngine
import com.zalroria.filesync.sync.WebUploadServer

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.menu_settings)
            setNavigationOnClickListener { finish() }
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * The four server and client folder keys, e.g. (true, true) gives "music_server_folder"
         * and (false, false) gives "documents_client_folder", plus the web upload folder key;
         * showState and the click handlers walk this same list.
         */
        private val folderKeys = listOf(true to true, false to true, true to false, false to false)
            .map { (music, server) -> SyncActivity.folderKey(music, server) } + WebUploadServer.FOLDER_KEY
        /**
         * Key of the folder whose picker is open; the picker result carries no key, so the
         * callback reads it from here.
         */
        private var pendingFolderKey: String? = null
        /**
         * Registered as a field initializer because result launchers must exist before the
         * fragment is started. The callback saves under the pending key, clears the key and
         * refreshes the summaries, even when the pick was cancelled.
         */
        private val folderPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            pendingFolderKey?.let { SyncActivity.saveFolder(requireContext(), it, result.resultCode, result.data) }
            pendingFolderKey = null
            showState()
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Set before inflating so the preferences read and write the same store that
            // SyncActivity and SyncEngine open by this name.
            preferenceManager.sharedPreferencesName = "file_sync_preferences"
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)
            // Restores the key from onSaveInstanceState so a picker result that arrives after
            // recreation is still stored under the right key.
            pendingFolderKey = savedInstanceState?.getString("pending_folder_key")
            findPreference<Preference>("app_language")?.setOnPreferenceChangeListener { _, value ->
                AppPreferences.setLanguage(requireContext(), value as String)
                true
            }
            // Checking the switch by hand stores the new value before AppCompatDelegate gets the
            // new mode; returning false stops the preference from applying the same change a
            // second time.
            findPreference<SwitchPreferenceCompat>("force_white_theme")?.setOnPreferenceChangeListener { preference, value ->
                (preference as SwitchPreferenceCompat).isChecked = value as Boolean
                AppCompatDelegate.setDefaultNightMode(AppPreferences.nightMode(requireContext()))
                false
            }
            for (key in folderKeys) {
                findPreference<Preference>(key)?.setOnPreferenceClickListener {
                    pendingFolderKey = key
                    // The intent depends on the key: below Android 5 the legacy picker opens at
                    // the folder already stored under it.
                    folderPicker.launch(SyncActivity.folderIntent(requireContext(), key))
                    true
                }
            }
            // Each of the four cache preferences builds the cache of its matching folder, e.g.
            // music=false, server=true is "documents_server_cache".
            for (music in listOf(true, false)) for (server in listOf(true, false)) {
                findPreference<Preference>(cacheKey(music, server))?.setOnPreferenceClickListener {
                    buildCache(it, music, server)
                    true
                }
            }
            findPreference<Preference>("battery_optimization")?.setOnPreferenceClickListener {
                try {
                    // If starting the system screen throws, e.g. because nothing on the device
                    // handles the action, the summary reports the option as unavailable.
                    startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${requireContext().packageName}")))
                } catch (_: Exception) {
                    it.setSummary(R.string.battery_optimization_unavailable)
                }
                true
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("pending_folder_key", pendingFolderKey)
        }

        override fun onResume() {
            super.onResume()
            showState()
        }

        /**
         * Mirrors SyncActivity.folderKey with a cache suffix, e.g. (true, false) gives
         * "music_client_cache".
         */
        private fun cacheKey(music: Boolean, server: Boolean) =
            (if (music) "music" else "documents") + (if (server) "_server_cache" else "_client_cache")

        private fun showState() {
            val context = requireContext()
            val prefs = preferenceManager.sharedPreferences ?: return
            for (key in folderKeys) {
                // Shows the folder's name, or the no-folder text when the key is unset or
                // SyncEngine.folder cannot resolve it to a directory.
                findPreference<Preference>(key)?.summary =
                    SyncEngine.folder(context, prefs.getString(key, null))?.name ?: getString(R.string.settings_no_folder)
            }
            for (music in listOf(true, false)) for (server in listOf(true, false)) {
                // A cache counts as built only when a folder URI is stored and the cache file for
                // that URI and kind exists, so picking another folder shows not built until it is
                // rebuilt.
                val uri = prefs.getString(SyncActivity.folderKey(music, server), null)
                findPreference<Preference>(cacheKey(music, server))?.setSummary(
                    if (uri != null && SyncEngine.cacheBuilt(context, uri, music)) R.string.settings_cache_built else R.string.settings_cache_not_built
                )
            }
            findPreference<Preference>("battery_optimization")?.setSummary(
                when {
                    // isIgnoringBatteryOptimizations exists only from Android 6, so older versions
                    // report the option as unavailable.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> R.string.battery_optimization_unavailable
                    (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName) ->
                        R.string.battery_optimization_granted
                    else -> R.string.battery_optimization_not_granted
                }
            )
        }

        private fun buildCache(preference: Preference, music: Boolean, server: Boolean) {
            // The application context outlives this fragment, which may be gone before the worker
            // thread ends.
            val context = requireContext().applicationContext
            val uri = preferenceManager.sharedPreferences?.getString(SyncActivity.folderKey(music, server), null)
            val folder = SyncEngine.folder(context, uri)
            if (uri == null || folder == null) {
                preference.setSummary(R.string.settings_no_folder)
                return
            }
            preference.setSummary(R.string.settings_scanning)
            // Reading every file, and hashing it in crc mode, runs off the main thread; each step
            // is posted back as "done of total".
            Thread {
                SyncEngine.buildCache(context, folder, uri, music) { done, total ->
                    activity?.runOnUiThread { preference.summary = context.getString(R.string.settings_cache_progress, done, total) }
                }
                // activity is null once the fragment is detached, and isAdded guards showState,
                // whose requireContext would throw on a detached fragment.
                activity?.runOnUiThread { if (isAdded) showState() }
            }.start()
        }
    }
}
