/*
 * Sets up process-wide state when the application starts. In attachBaseContext it installs
 * multidex and, only when Systems.isSideLoad reports a side-loaded install, configures ACRA crash
 * reports that are sent as JSON by HTTP POST, with a toast prompt. In onCreate it puts Conscrypt
 * first among the security providers, tries the legacy TLS setup and applies the stored night
 * mode.
 */
package com.zalroria.filesync

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import huynguyen.hlibs.android.systems.Systems
import java.security.Security
import org.acra.config.httpSender
import org.acra.config.toast
import org.acra.data.StringFormat
import org.acra.ktx.initAcra
import org.conscrypt.Conscrypt
import org.acra.sender.HttpSender

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Position 1 makes Conscrypt the most preferred provider, so later algorithm lookups
        // resolve to it before the platform's own providers.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        try {
            // A failure here is logged and ignored, so startup continues with the providers as
            // they already are.
            LegacyTls.install(this)
        } catch (e: Exception) {
            Log.w("FileSync", "Could not initialize legacy TLS", e)
        }
        // The mode is applied once at startup; AppPreferences.nightMode decides it from the stored
        // theme flag and the API level.
        AppCompatDelegate.setDefaultNightMode(AppPreferences.nightMode(this))
    }
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This must run right after super.attachBaseContext, before any class from a secondary dex
        // is loaded.
        MultiDex.install(this)
        // Crash reporting is configured only for side-loaded installs; other installs skip ACRA
        // entirely.
        if (Systems.isSideLoad(base)) {
            //initialize ACRA configuration for the app
            initAcra {
                //core configuration:
                buildConfigClass = BuildConfig::class.java
                reportFormat = StringFormat.JSON
                toast {
                    text = getString(R.string.msg_acra_comment_prompt)
                }
                httpSender {
                    uri = "https://reports.example/"
                    httpMethod = HttpSender.Method.POST
                }
            }
        }
    }
}
