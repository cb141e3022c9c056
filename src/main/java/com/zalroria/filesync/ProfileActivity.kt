/*
 * Lets the user sign in by email with either a password or an emailed six-digit PIN, then shows
 * the signed-in account with sign-out and password options. Each network call goes through
 * runRequest, which runs it on a worker thread and disables the four action buttons until it ends.
 * It then redraws with showState and reports a status. The busy flag keeps requests from
 * overlapping. While the activity is resumed, a main-thread handler re-checks every second whether
 * the resend-PIN button may appear.
 */
package com.zalroria.filesync

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalroria.filesync.sync.AccountManager

class ProfileActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var busy = false
    /**
     * Reschedules itself every second; onPause removes it so it does not run while paused, and
     * onResume starts it again.
     */
    private val refreshResend = object : Runnable {
        override fun run() {
            updateResend()
            if (!isFinishing) handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.profile_title)
            setNavigationIcon(R.drawable.outline_back)
            setNavigationOnClickListener { finish() }
        }
        // Prefills the email that is awaiting a PIN, or leaves the field empty when none is
        // pending.
        field(R.id.profile_email).setText(AccountManager.pendingEmail(this).orEmpty())
        findViewById<TextView>(R.id.profile_device).text =
            getString(R.string.profile_device_display, AccountManager.generatedDeviceName(this))
        findViewById<Button>(R.id.profile_continue).setOnClickListener { continueLogin() }
        findViewById<Button>(R.id.profile_resend).setOnClickListener { requestPin() }
        findViewById<Button>(R.id.profile_manage_password).setOnClickListener { managePassword() }
        findViewById<Button>(R.id.profile_sign_out).setOnClickListener {
            AccountManager.signOut(this)
            field(R.id.profile_email).text.clear()
            field(R.id.profile_password).text.clear()
            field(R.id.profile_pin).text.clear()
            showState()
        }
        showState()
        // An existing session is checked on open; a 401 from that check signs the user out (see
        // runRequest).
        if (AccountManager.email(this) != null) {
            runRequest(sessionCheck = true) {
                AccountManager.checkSession(applicationContext)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        handler.post(refreshResend)
    }

    override fun onPause() {
        handler.removeCallbacks(refreshResend)
        super.onPause()
    }

    private fun field(id: Int) = findViewById<EditText>(id)

    /**
     * Shows the login form or the signed-in panel depending on whether an account email is stored;
     * the PIN field appears only while a PIN is pending.
     */
    private fun showState() {
        val account = AccountManager.email(this)
        findViewById<View>(R.id.profile_login).visibility = if (account == null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.profile_signed_in).visibility =
            if (account != null) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.profile_account).text =
            account + "\n" + AccountManager.generatedDeviceName(this)
        findViewById<Button>(R.id.profile_manage_password).setText(
            if (AccountManager.hasPassword(this)) R.string.profile_change_password
            else R.string.profile_create_password,
        )
        field(R.id.profile_pin).visibility =
            if (AccountManager.pendingEmail(this) == null) View.GONE else View.VISIBLE
        updateResend()
    }

    private fun updateResend() {
        val sentAt = AccountManager.pinSentAt(this)
        // Resend shows only for a pending email whose PIN was sent at least five minutes ago; sent
        // 4 min 59 s earlier it stays hidden, and at 300000 ms it appears.
        findViewById<View>(R.id.profile_resend).visibility =
            if (AccountManager.pendingEmail(this) != null && sentAt > 0 &&
                System.currentTimeMillis() - sentAt >= 5 * 60_000L
            ) View.VISIBLE else View.GONE
    }

    private fun continueLogin() {
        val email = field(R.id.profile_email).text.toString().trim()
        val device = AccountManager.generatedDeviceName(this)
        val password = field(R.id.profile_password).text.toString()
        val pin = field(R.id.profile_pin).text.toString().trim()
        if (email.isBlank() || device.isBlank()) { status(R.string.profile_fields_required); return }
        // An entered password must have at least 4 characters after trimming and at most 1024 in
        // total; an empty password means PIN login.
        if (password.isNotEmpty() && (password.trim().length < 4 || password.length > 1024)) {
            status(R.string.profile_password_length)
            return
        }
        val pendingDevice = AccountManager.pendingDevice(this)
        // For PIN login, a PIN is requested first if none is pending for this email or no pending
        // device was stored.
        if (password.isEmpty() && (AccountManager.pendingEmail(this) != email || pendingDevice.isNullOrBlank())) {
            requestPin()
            return
        }
        if (password.isEmpty() && !pin.matches(Regex("[0-9]{6}"))) {
            status(R.string.profile_pin_required)
            return
        }
        runRequest {
            AccountManager.login(
                applicationContext,
                email,
                if (password.isEmpty()) pendingDevice.orEmpty() else device,
                password,
                pin,
            )
            // A failed session check after login is swallowed, so the login result alone decides
            // the status shown.
            try {
                AccountManager.checkSession(applicationContext)
            } catch (_: Exception) {
            }
        }
    }

    private fun requestPin() {
        val email = field(R.id.profile_email).text.toString().trim()
        val device = AccountManager.generatedDeviceName(this)
        if (email.isBlank() || device.isBlank()) { status(R.string.profile_fields_required); return }
        // Uses the same field check as continueLogin; on success runRequest shows the PIN-sent
        // status.
        runRequest { AccountManager.requestPin(applicationContext, email, device) }
    }

    private fun managePassword() {
        val hasPassword = AccountManager.hasPassword(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_profile_password, null)
        val old = dialogView.findViewById<EditText>(R.id.profile_old_password)
        val new = dialogView.findViewById<EditText>(R.id.profile_new_password)
        old.visibility = if (hasPassword) View.VISIBLE else View.GONE
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (hasPassword) R.string.profile_change_password else R.string.profile_create_password)
            .setView(dialogView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        dialog.setOnShowListener {
            // The positive button's listener is replaced after show so that invalid input keeps
            // the dialog open instead of dismissing it automatically.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val newPassword = new.text.toString()
                if (newPassword.trim().length < 4 || newPassword.length > 1024) {
                    new.error = getString(R.string.profile_password_length)
                    return@setOnClickListener
                }
                // Changing an existing password requires the old one, and the length message is
                // shown when the old one is missing.
                if (hasPassword && old.text.isEmpty()) {
                    new.error = getString(R.string.profile_password_length)
                    return@setOnClickListener
                }
                val oldPassword = old.text.toString()
                dialog.dismiss()
                runRequest { AccountManager.changePassword(applicationContext, oldPassword, newPassword, hasPassword) }
            }
        }
        dialog.show()
    }

    private fun status(resId: Int) { findViewById<TextView>(R.id.profile_status).setText(resId) }

    private fun runRequest(sessionCheck: Boolean = false, action: () -> Unit) {
        // A second request while one is running is ignored, not queued.
        if (busy) return
        busy = true
        findViewById<Button>(R.id.profile_continue).isEnabled = false
        findViewById<Button>(R.id.profile_sign_out).isEnabled = false
        findViewById<Button>(R.id.profile_manage_password).isEnabled = false
        findViewById<Button>(R.id.profile_resend).isEnabled = false
        // Clears any previous status before the new request starts.
        findViewById<TextView>(R.id.profile_status).text = ""
        Thread {
            var error: Exception? = null
            try { action() } catch (e: Exception) { error = e }
            runOnUiThread {
                // Results for a finishing or destroyed activity are dropped; isDestroyed exists
                // only from API 17, hence the version check.
                if (isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed)) return@runOnUiThread
                busy = false
                findViewById<Button>(R.id.profile_continue).isEnabled = true
                findViewById<Button>(R.id.profile_sign_out).isEnabled = true
                findViewById<Button>(R.id.profile_manage_password).isEnabled = true
                findViewById<Button>(R.id.profile_resend).isEnabled = true
                showState()
                val apiError = error as? AccountManager.ApiException
                // A 401 on the startup session check signs out and reports expiry. Success with a
                // PIN pending and no account reports that the PIN was sent. Any other error
                // reports rate limiting for 429, or a general failure otherwise.
                if (error != null && apiError?.status == 401 && sessionCheck) {
                    AccountManager.signOut(this)
                    showState()
                    status(R.string.profile_session_expired)
                } else if (error == null && AccountManager.pendingEmail(this) != null && AccountManager.email(this) == null) {
                    status(R.string.profile_pin_sent)
                } else if (error != null) status(
                    if (apiError?.status == 429) R.string.profile_rate_limited else R.string.profile_request_failed,
                )
            }
        }.start()
    }
}
