package com.zalroria.filesync

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalroria.filesync.sync.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val email = "user@example.com"
    private lateinit var stub: StandIn

    @Before fun start() { stub = StandIn() }
    @After fun stop() = stub.close()

    private fun open() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    private fun ProfileActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun ProfileActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun ProfileActivity.status() = findViewById<TextView>(R.id.profile_status).text.toString()
    private fun ProfileActivity.signedIn() = findViewById<View>(R.id.profile_signed_in).visibility == View.VISIBLE
    private fun ProfileActivity.idle() = findViewById<Button>(R.id.profile_sign_out).isEnabled

    private fun ProfileActivity.signInWithPassword(password: String) {
        type(R.id.profile_email, email)
        type(R.id.profile_password, password)
        click(R.id.profile_continue)
        waitFor { idle() }
        assertTrue(signedIn())
    }

    private fun ProfileActivity.setPassword(old: String, new: String, result: String = "") {
        click(R.id.profile_manage_password)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.profile_old_password)!!.setText(old)
        val field = dialog.findViewById<EditText>(R.id.profile_new_password)!!
        field.setText("ab")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(getString(R.string.profile_password_length), field.error)
        field.setText(new)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(!dialog.isShowing)
        waitFor { idle() }
        assertEquals(result, status())
    }

    @Test
    fun pinRequestThenLoginSignsInAndWrongPinFails() {
        val activity = open()
        activity.type(R.id.profile_email, email)
        activity.click(R.id.profile_continue)
        waitFor { activity.status() == activity.getString(R.string.profile_pin_sent) }
        val pin = stub.pin(email)
        activity.type(R.id.profile_pin, if (pin == "000000") "111111" else "000000")
        activity.click(R.id.profile_continue)
        waitFor { activity.status() == activity.getString(R.string.profile_request_failed) }
        activity.type(R.id.profile_pin, pin)
        activity.click(R.id.profile_continue)
        waitFor { activity.signedIn() }
        assertEquals(email, AccountManager.email(activity))
    }

    @Test
    fun shortPasswordShowsLengthMessage() {
        val activity = open()
        activity.type(R.id.profile_email, email)
        activity.type(R.id.profile_password, "  ab  ")
        activity.click(R.id.profile_continue)
        assertEquals(activity.getString(R.string.profile_password_length), activity.status())
    }

    @Test
    fun createAndChangePasswordThenSignInWithIt() {
        stub.signIn(RuntimeEnvironment.getApplication(), email)
        val activity = open()
        waitFor { activity.idle() }
        activity.setPassword("", "secret1")
        assertEquals(activity.getString(R.string.profile_change_password),
            activity.findViewById<Button>(R.id.profile_manage_password).text.toString())
        activity.click(R.id.profile_sign_out)
        activity.signInWithPassword("secret1")
        activity.setPassword("wrong1", "secret2", activity.getString(R.string.profile_request_failed))
        activity.setPassword("secret1", "secret2")
        activity.click(R.id.profile_sign_out)
        activity.signInWithPassword("secret2")
        assertEquals(email, AccountManager.email(activity))
    }

    @Test
    fun unauthorizedSessionCheckSignsOut() {
        stub.signIn(RuntimeEnvironment.getApplication(), email)
        stub.close()
        stub = StandIn()
        val activity = open()
        waitFor { activity.status() == activity.getString(R.string.profile_session_expired) }
        assertTrue(!activity.signedIn())
        assertNull(AccountManager.email(activity))
    }

    @Test
    fun tokenIsReusedAndReplacedWhenMalformed() {
        val context = RuntimeEnvironment.getApplication()
        val token = AccountManager.token(context)
        assertTrue(Regex("[0-9a-f]{256}").matches(token))
        assertEquals(token, AccountManager.token(context))
        context.getSharedPreferences("account_session", 0).edit().putString("token", token.uppercase()).commit()
        val replaced = AccountManager.token(context)
        assertTrue(Regex("[0-9a-f]{256}").matches(replaced))
        assertNotEquals(token, replaced)
    }
}
