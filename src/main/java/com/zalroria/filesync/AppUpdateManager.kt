/*
 * Decides whether a newer build is published by fetching a JSON feed on a single background thread
 * and caching the latest build number in the shared preferences file. For unforced requests, check
 * records the check time under a lock before scheduling, so concurrent callers inside the interval
 * get the cached answer instead. The worker parses the feed with readBuildCode and compares the
 * result with the running VERSION_NAME through UpdateVersion. It then stores the build number and
 * posts the Result to the main thread. On any failure it answers from the cache with failed set.
 */
package com.zalroria.filesync

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import huynguyen.hlibs.android.inet.Browser
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Looks up the latest published build on a background thread. Unforced checks
 * run at most once every 30 minutes and otherwise answer from the cache.
 */
object AppUpdateManager {
    private const val APP_ID = "com.zalroria.filesync"
    // The update feed's base URL is a setting, so that runs and tests can point it elsewhere.
    private val BASE get() = System.getProperty("filesync.update.url", "https://updates.example")
    /**
     * This is the same file AppPreferences uses, so key names here must not clash with its keys.
     */
    private const val PREFS = "file_sync_preferences"
    private const val LAST_CHECK = "update_last_check_ms"
    private const val LATEST_BUILD = "update_latest_build"
    /**
     * This is an older cache format. When it is present without LATEST_BUILD, a fresh check is
     * forced so the cache is rebuilt as a build number.
     */
    private const val LEGACY_UPDATE_AVAILABLE = "update_available"
    private const val INTERVAL_MS = 30 * 60 * 1000L
    /**
     * A single thread means fetches run one at a time, in submission order.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val lock = Any()

    /**
     * checked is false when the answer came from the cache without a request. failed marks a
     * request that was attempted but fell back to the cache.
     */
    data class Result(val available: Boolean, val checked: Boolean, val failed: Boolean = false)

    fun cachedAvailable(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // This is null when nothing has been fetched yet, which leaves UpdateVersion to decide
        // what an unknown latest build means.
        val latest = if (prefs.contains(LATEST_BUILD)) prefs.getInt(LATEST_BUILD, -1) else null
        return UpdateVersion.isNewer(latest, BuildConfig.VERSION_NAME)
    }

    fun check(context: Context, force: Boolean, callback: (Result) -> Unit) {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The lock makes the read, compare and time-stamp steps atomic, so two callers cannot both
        // pass the throttle. apply updates the in-memory value at once, and the next caller inside
        // the lock sees it.
        val shouldSchedule = synchronized(lock) {
            val now = System.currentTimeMillis()
            val last = prefs.getLong(LAST_CHECK, 0L)
            val hasUnmigratedCache = prefs.contains(LEGACY_UPDATE_AVAILABLE) && !prefs.contains(LATEST_BUILD)
            // A forced check always schedules a request but leaves LAST_CHECK untouched, so it
            // does not delay the next unforced check.
            if (force) {
                true
            } else if (hasUnmigratedCache || last <= 0L || now < last || now - last >= INTERVAL_MS) {
                // Record the check time before the network request.
                prefs.edit()
                    .putLong(LAST_CHECK, now)
                    .remove(LEGACY_UPDATE_AVAILABLE)
                    .apply()
                true
            } else {
                false
            }
        }
        if (!shouldSchedule) {
            // This callback runs synchronously on the caller's thread, unlike the fetched result,
            // which is posted to the main looper.
            callback(Result(cachedAvailable(context), checked = false))
            return
        }
        worker.execute {
            val result = fetchResult(context, prefs)
            main.post { callback(result) }
        }
    }

    private fun fetchResult(context: Context, prefs: SharedPreferences): Result {
        return try {
            val connection = (URL("$BASE/$APP_ID.json").openConnection() as HttpURLConnection)
            try {
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                val code = connection.responseCode
                // Non-2xx responses become exceptions, so the outer catch handles them like
                // network failures.
                if (code !in 200..299) error("Update request failed")
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)
                val latest = readBuildCode(json)
                // Missing or negative build numbers are rejected, and the existing cache is left
                // in place.
                if (latest == null || latest < 0) {
                    error("Invalid update version")
                }
                // If the running version has no parseable build code, no comparison is made and
                // the cache is not overwritten.
                if (UpdateVersion.buildCode(BuildConfig.VERSION_NAME) == null) {
                    error("Invalid app version")
                }
                val available = UpdateVersion.isNewer(latest, BuildConfig.VERSION_NAME)
                prefs.edit()
                    .putInt(LATEST_BUILD, latest)
                    .remove(LEGACY_UPDATE_AVAILABLE)
                    .apply()
                Result(available, checked = true)
            } finally {
                // This runs on both the success and error paths, so the connection is released
                // before the outer catch.
                connection.disconnect()
            }
        } catch (_: Exception) {
            // Any exception, including a JSON parse error, yields the cached answer with failed
            // set. For an unforced check LAST_CHECK is already stamped, so the next unforced
            // attempt waits the full interval.
            Result(cachedAvailable(context), checked = true, failed = true)
        }
    }

    /**
     * Takes the third part of a version string, or a plain number, and falls
     * back to an explicit build field.
     */
    private fun readBuildCode(json: JSONObject): Int? {
        // For example, version 2.1.37 gives 37 and version 42 gives 42. Version 2.1 fails both
        // parses, so the next key is tried.
        for (key in arrayOf("version", "appVersion", "latestVersion")) {
            val value = json.optString(key)
            if (value.isNotBlank()) {
                val parts = value.split('.')
                if (parts.size >= 3) parts[2].toIntOrNull()?.let { return it }
                value.toIntOrNull()?.let { return it }
            }
        }
        // Keys are tried in order and the first usable value wins; a numeric value such as 37.9 is
        // truncated to 37 by toInt.
        for (key in arrayOf("build", "buildCode", "build_code")) {
            when (val value = json.opt(key)) {
                is Number -> return value.toInt()
                is String -> value.toIntOrNull()?.let { return it }
            }
        }
        return null
    }

    fun openDownloadPage(context: Context) {
        Browser.openLink(context, "$BASE/?q=$APP_ID")
    }
}
