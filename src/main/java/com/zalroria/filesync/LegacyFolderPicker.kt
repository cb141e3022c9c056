package com.zalroria.filesync

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import com.zalroria.legacypathpicker.LegacyPathPicker

import java.io.File

object LegacyFolderPicker {
    fun intent(context: Context, savedUri: String?, music: Boolean): Intent {
        // Start at a previously saved file:// folder, otherwise at the default
        // Music or Documents folder.
        val initialPath = savedUri?.let { Uri.parse(it) }?.takeIf { it.scheme == ContentResolver.SCHEME_FILE }?.path
        val fallback = File(
            Environment.getExternalStorageDirectory(),
            if (music) Environment.DIRECTORY_MUSIC else "Documents"
        )
        return LegacyPathPicker.folderIntent(context, initialPath ?: fallback.absolutePath)
    }

    fun writableFolder(data: Intent?): Uri? {
        // No selection yields null.
        val path = LegacyPathPicker.selectedPath(data) ?: return null
        return try {
            val directory = File(path)
            // A file URI is returned only for an existing directory the app can both read and
            // write. Otherwise, or on SecurityException, the result is null.
            if (directory.isDirectory && directory.canRead() && directory.canWrite())
                Uri.fromFile(directory)
            else null
        } catch (error: SecurityException) {
            null
        }
    }
}
