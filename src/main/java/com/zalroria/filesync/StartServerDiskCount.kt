/*
 * Shows the running file count from a disk scan in the status view for the music flag, on the UI
 * thread.
 */
package com.zalroria.filesync

internal class StartServerDiskCount(private val activity: SyncActivity, private val music: Boolean) : (Int) -> Unit {
    override fun invoke(count: Int) = activity.runOnUiThread {
        activity.statusView(music, true).text = if (AppPreferences.isEnglish(activity)) {
            "Scanning file count… $count"
        } else {
            "Đang quét số lượng tệp… $count"
        }
    }
}
