/*
 * Opens the activity's folder chooser for the web upload folder key.
 */
package com.zalroria.filesync

import com.zalroria.filesync.sync.WebUploadServer

internal class WebUploadChooseFolder(private val activity: SyncActivity) : () -> Unit {
    override fun invoke() = activity.chooseFolder(WebUploadServer.FOLDER_KEY)
}
