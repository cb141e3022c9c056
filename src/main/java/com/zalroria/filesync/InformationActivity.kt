/*
 * Shows version and build information and starts an update check when the screen opens. The
 * version label joins the version name and the build flavor with a dot. The update callback sets
 * the status text and shows the download link only when an update is available. Tapping that link
 * opens the download page.
 */
package com.zalroria.filesync

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class InformationActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_information)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.information_title)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.outline_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.information_version).text =
            getString(R.string.version_label, "${BuildConfig.VERSION_NAME}.${BuildConfig.FLAVOR}")
        findViewById<TextView>(R.id.information_build_date).text =
            getString(R.string.build_date_label, BuildConfig.BUILD_DATE)
        findViewById<TextView>(R.id.information_update_link).setOnClickListener {
            AppUpdateManager.openDownloadPage(this)
        }
        checkForAppUpdate()
    }

    private fun checkForAppUpdate() {
        val status = findViewById<TextView>(R.id.information_update_status)
        val link = findViewById<TextView>(R.id.information_update_link)
        // The callback may run after the screen is closing, so it returns early rather than touch
        // views of a finishing or destroyed activity. isDestroyed is queried only on API 17 and
        // later.
        AppUpdateManager.check(this, true) { result ->
            if (isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed)) return@check
            status.setText(
                when {
                    // A failed check is tested first, so a failed result shows the failure text
                    // even if available is also set.
                    result.failed -> R.string.update_check_failed
                    result.available -> R.string.update_available
                    else -> R.string.update_up_to_date
                }
            )
            link.visibility = if (result.available) View.VISIBLE else View.GONE
        }
    }
}
