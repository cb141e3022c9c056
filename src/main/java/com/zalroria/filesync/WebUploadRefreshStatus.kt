/*
 * Callback that asks the activity to refresh its status.
 */
package com.zalroria.filesync

internal class WebUploadRefreshStatus(private val activity: SyncActivity) : () -> Unit {
    override fun invoke() = activity.refreshStatus()
}
