/*
 * Shows a help screen whose buttons either open support links or copy a contact text to the
 * clipboard. onCreate wires each button to one of two private helpers: open sends mailto links to
 * an ACTION_SENDTO activity and every other link to Browser.openLink, while copyContact puts the
 * text on the clipboard and reports it in the status view. The status view is assigned in onCreate
 * before any click can reach copyContact, which needs it initialised.
 */
package com.zalroria.filesync

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import huynguyen.hlibs.android.inet.Browser

class HelpActivity: AppCompatActivity() {
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.help_title)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.outline_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        status = findViewById(R.id.contact_status)

        findViewById<Button>(R.id.facebook_group).setOnClickListener {
            open("https://community.example/group/")
        }

        findViewById<Button>(R.id.follow_page).setOnClickListener {
            // The profile link is chosen from AppPreferences.isEnglish on each click, not once in
            // onCreate.
            val url = if (AppPreferences.isEnglish(this)) {
                "https://social.example/profile-en"
            } else {
                "https://social.example/profile-local"
            }
            open(url)
        }

        findViewById<Button>(R.id.reddit_support).setOnClickListener {
            open("https://forum.example/support/")
        }

        findViewById<Button>(R.id.email_support).setOnClickListener {
            // Uri.encode percent-encodes the localised subject, so spaces and reserved characters
            // cannot break the mailto query.
            val subject = Uri.encode(getString(R.string.email_subject))
            open("mailto:support@mail.example?subject=$subject")
        }

        findViewById<Button>(R.id.telegram_contact).setOnClickListener {
            copyContact("support_contact")
        }

        findViewById<Button>(R.id.messenger_contact).setOnClickListener {
            copyContact("support_contact")
        }
    }

    private fun open(uri: String) {
        try {
            if (uri.startsWith("mailto:")) {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(uri)))
            } else {
                Browser.openLink(this, uri)
            }
        } catch (error: Exception) {
            Toast.makeText(this, uri, Toast.LENGTH_LONG).show()
        }
    }

    private fun copyContact(contact: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The same text serves as both the clip label and the clip content.
        clipboard.setPrimaryClip(ClipData.newPlainText(contact, contact))
        status.text = getString(R.string.copied_to_clipboard, contact)
    }
}
