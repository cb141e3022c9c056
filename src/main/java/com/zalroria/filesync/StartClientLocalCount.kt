/*
 * Shows the running local file count in a status view on the UI thread, worded by the language
 * preference.
 */
package com.zalroria.filesync

internal class StartClientLocalCount(private val activity: SyncActivity, private val music: Boolean) : (Int) -> Unit {
    override fun invoke(count: Int) = activity.runOnUiThread {
        activity.statusView(music, false).text = if (AppPreferences.isEnglish(activity)) {
            "Scanning file count… $count"
        } else {
            "Đang quét số lượng tệp… $count"
        }
    }
}
