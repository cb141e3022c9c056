/*
 * Builds the sync cache for the chosen folder and then runs the sync, both in order on the calling
 * thread.
 */
package com.zalroria.filesync

import androidx.documentfile.provider.DocumentFile
import com.zalroria.filesync.sync.SyncEngine

internal class StartClientBuildCache(
    private val activity: SyncActivity,
    private val folder: DocumentFile,
    private val uri: String,
    private val music: Boolean,
    private val base: String,
) : () -> Unit {
    override fun invoke() {
        SyncEngine.buildCache(activity, folder, uri, music)
        activity.runSync(uri, music, base)
    }
}
