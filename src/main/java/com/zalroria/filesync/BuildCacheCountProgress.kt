/*
 * Posts cache-build scan progress to the UI thread as a percentage and a localized "done / total"
 * status line.
 */
package com.zalroria.filesync

internal class BuildCacheCountProgress(private val activity: SyncActivity, private val music: Boolean) :
    (Int, Int) -> Unit {
    override fun invoke(done: Int, total: Int) = activity.runOnUiThread {
        // Long arithmetic keeps done*100 from overflowing Int, and a zero total shows 100 instead
        // of dividing by zero.
        activity.setServerScan(music, if (total > 0) (done * 100L / total).toInt() else 100)
        activity.statusView(music, true).text = (if (AppPreferences.isEnglish(activity)) "Scanning files: " else "Đang quét tệp: ") + "$done / $total"
    }
}
