/*
 * Shows a card linking to the account's download server only after a worker-thread probe finds
 * that server returning an HTML page. bind sets the card and refresh hides it and starts the
 * probe. A UI-thread callback then fills in the link and open button, while unbind clears the card
 * so a pending probe result is discarded.
 */
package com.zalroria.filesync

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalroria.filesync.sync.AccountManager
import huynguyen.hlibs.android.inet.Browser
import java.net.HttpURLConnection
import java.net.URL

class NativeUploadCardController(private val activity: AppCompatActivity) {
    private var card: View? = null
    // Bumped on every refresh/unbind so stale background results are dropped.
    private var generation = 0

    fun bind(view: View) {
        card = view
    }

    fun unbind() {
        generation++
        card = null
    }

    fun refresh() {
        val view = card ?: return
        // Each refresh takes a new number, so after two quick refreshes only the second probe
        // (generation 2) may touch the card.
        val currentGeneration = ++generation
        // The card stays hidden when no account is signed in or when the probe fails at any step.
        view.visibility = View.GONE
        val account = AccountManager.email(activity) ?: return
        val appContext = activity.applicationContext
        Thread {
            val address = try {
                val server = AccountManager.downloadServerAddress(appContext) ?: return@Thread
                val url = URL(server)
                if ((url.protocol != "http" && url.protocol != "https") || url.host.orEmpty().isBlank() || url.userInfo != null) {
                    return@Thread
                }
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8_000
                    readTimeout = 8_000
                    // A redirect yields a 3xx code, which then fails the 200 check below.
                    instanceFollowRedirects = false
                }
                try {
                    if (connection.responseCode != 200 || !(connection.contentType ?: "").startsWith("text/html", true)) return@Thread
                    url.toString().trimEnd('/')
                } finally {
                    connection.disconnect()
                }
            } catch (_: Exception) {
                return@Thread
            }
            activity.runOnUiThread {
                // The result is dropped if another refresh or unbind ran, the card was rebound,
                // the activity is finishing or the signed-in account changed.
                if (generation != currentGeneration || card !== view || activity.isFinishing || AccountManager.email(activity) != account) return@runOnUiThread
                view.findViewById<TextView>(R.id.native_upload_web_link).apply {
                    text = activity.getString(R.string.native_upload_web_link, address)
                    setOnClickListener { Browser.openLink(activity, address) }
                }
                view.findViewById<View>(R.id.native_upload_open).setOnClickListener {
                    activity.startActivity(
                        Intent(activity, NativeUploadActivity::class.java)
                            .putExtra(NativeUploadActivity.EXTRA_ADDRESS, address),
                    )
                }
                view.visibility = View.VISIBLE
            }
        }.start()
    }
}
