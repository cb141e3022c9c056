/*
 * Keeps a sync-account session in private shared preferences and talks to an account service
 * through JSON POST requests. Each request carries an email and a random token that token creates
 * once and then reuses. Sign-in starts with requestPin, which saves a pending email and device,
 * and finishes with login by PIN or password, which stores the signed-in email and clears the
 * pending values. checkSession, changePassword and the server-address download and upload depend
 * on that stored email. Every call goes through post, which turns any non-2xx status into
 * ApiException.
 */
package com.zalroria.filesync.sync

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zalroria.filesync.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import org.json.JSONObject

object AccountManager {
    private const val PREFS = "account_session"
    // The account API's base URL is a setting, so that runs and tests can point it elsewhere.
    private val BASE get() = System.getProperty("filesync.account.url", "https://api.sync-service.example")
    private val OAUTH get() = "$BASE/oauth"
    private val CONFIG get() = "$BASE/userconfigs"
    /**
     * Serialises token and device-name creation, so two threads that both find no value cannot
     * each store a different one.
     */
    private val tokenLock = Any()

    /**
     * Callers branch on status: 404 in downloadServerAddress, 401 in uploadServerAddress.
     */
    class ApiException(val status: Int) : IOException("HTTP $status")

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun email(context: Context): String? = prefs(context).getString("email", null)
    fun device(context: Context): String? = prefs(context).getString("device", null)
    /**
     * 0 means no PIN request is recorded; a successful login removes the value.
     */
    fun pinSentAt(context: Context): Long = prefs(context).getLong("pin_sent", 0L)
    fun hasPassword(context: Context): Boolean = prefs(context).getBoolean("has_password", false)

    fun generatedDeviceName(context: Context): String = synchronized(tokenLock) {
        // A separate preferences file, so signOut's clear leaves the generated name in place.
        val settings = context.getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE)
        settings.getString("generated_device_name", null)?.takeIf { it.isNotBlank() }
            ?: run {
                val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
                val random = SecureRandom()
                val suffix = (1..8).map { chars[random.nextInt(chars.length)] }.joinToString("")
                // A null or blank model becomes "Android", giving names like "Android_k3x9q0ab"
                // from eight picks out of 36 characters.
                val model = Build.MODEL?.trim().orEmpty().ifBlank { "Android" }
                "${model}_$suffix".also {
                    // commit writes synchronously; check throws IllegalStateException if the write
                    // fails, instead of returning an unsaved name.
                    check(settings.edit().putString("generated_device_name", it).commit())
                }
            }
    }

    // Reuses the stored 128-byte hex token, or creates a new random one if it is missing or malformed.
    fun token(context: Context): String = synchronized(tokenLock) {
        val existing = prefs(context).getString("token", null)
        // 128 bytes at two hex digits each gives 256 lowercase characters; uppercase or truncated
        // values fail the match and are replaced.
        if (existing != null && Regex("[0-9a-f]{256}").matches(existing)) return existing
        val bytes = ByteArray(128)
        SecureRandom().nextBytes(bytes)
        // The mask turns a negative byte such as -1 into 255, so it formats as "ff".
        val value = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        check(prefs(context).edit().putString("token", value).commit())
        value
    }

    /**
     * A blank body yields an empty object, whose optBoolean("success") is false, so callers treat
     * it as failure.
     */
    fun post(url: String, payload: JSONObject): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(payload.toString().toByteArray()) }
            val status = connection.responseCode
            // Thrown before the body is read, so error responses are never parsed.
            if (status !in 200..299) throw ApiException(status)
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }

    private fun base(context: Context, email: String) =
        JSONObject().put("email", email).put("token", token(context))

    fun requestPin(context: Context, email: String, device: String) {
        val response = post(OAUTH, base(context, email).put("deviceName", device))
        if (!response.optBoolean("success")) throw IOException("PIN request failed")
        // Pending values survive restarts, so PIN entry can resume later; apply writes
        // asynchronously.
        prefs(context).edit().putString("pending_email", email).putString("pending_device", device)
            .putLong("pin_sent", System.currentTimeMillis()).apply()
    }

    fun pendingEmail(context: Context): String? = prefs(context).getString("pending_email", null)
    fun pendingDevice(context: Context): String? = prefs(context).getString("pending_device", null)

    fun login(context: Context, email: String, device: String, password: String, pin: String) {
        val payload = base(context, email)
        // A non-empty password selects password login and ignores the PIN; otherwise the device
        // name and PIN are sent.
        val usesPassword = password.isNotEmpty()
        if (usesPassword) payload.put("action", "passwordLogin").put("password", password)
        else payload.put("deviceName", device).put("pin", pin)
        val response = post(OAUTH, payload)
        if (!response.optBoolean("success")) throw IOException("Login failed")
        // has_password records which login path succeeded.
        prefs(context).edit().putString("email", email).putString("device", device)
            .putBoolean("has_password", usesPassword).remove("pending_email")
            .remove("pending_device").remove("pin_sent").apply()
    }

    fun checkSession(context: Context) {
        val email = email(context) ?: return
        val response = post(OAUTH, base(context, email).put("action", "checkSession"))
        // No success check here: a missing hasPassword stores false, and a blank deviceName falls
        // back to the stored device, then "Android".
        prefs(context).edit().putBoolean("has_password", response.optBoolean("hasPassword"))
            .putString("device", response.optString("deviceName").ifBlank { device(context) ?: "Android" }).apply()
    }

    /**
     * Clearing also drops the token, so the next request creates a new one.
     */
    fun signOut(context: Context) = prefs(context).edit().clear().apply()

    fun changePassword(context: Context, oldPassword: String, password: String, changing: Boolean) {
        val email = email(context) ?: throw IOException("Not signed in")
        val payload = base(context, email).put("action", if (changing) "changePassword" else "createPassword")
            .put("password", password)
        // Only a password change sends the old password; creating one sends just the new password.
        if (changing) payload.put("oldPassword", oldPassword)
        if (!post(OAUTH, payload).optBoolean("success")) throw IOException("Password change failed")
        prefs(context).edit().putBoolean("has_password", true).apply()
    }

    fun downloadServerAddress(context: Context): String? {
        val email = email(context) ?: return null
        return try {
            post(CONFIG, base(context, email).put("action", "download"))
                .optString("address").takeIf { it.isNotBlank() }
        } catch (error: ApiException) {
            // 404 means no address is saved; any other status propagates.
            if (error.status == 404) null else throw error
        }
    }

    fun uploadServerAddress(context: Context, port: Int) {
        val email = email(context)
        if (email == null) {
            // Posted to the main looper because the caller may be off the main thread; no request
            // is made.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.profile_sign_in_to_share, Toast.LENGTH_LONG).show() }
            return
        }
        // Token and IP are read on the calling thread; the worker only does network I/O and
        // reports failures as a toast, with 401 shown as an expired session.
        val token = token(context)
        val ip = LocalNetworkAddress.currentIpv4()
        Thread {
            try {
                if (ip == null) throw IOException("No local IP address")
                val response = post(CONFIG, JSONObject().put("action", "upload")
                    .put("email", email).put("token", token)
                    .put("mIPResponse", JSONObject().put("address", "http://$ip:$port").put("ip", ip)))
                if (!response.optBoolean("success")) throw IOException("IP upload failed")
            } catch (error: Exception) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, if (error is ApiException && error.status == 401) R.string.profile_session_expired else R.string.profile_upload_failed, Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
}
