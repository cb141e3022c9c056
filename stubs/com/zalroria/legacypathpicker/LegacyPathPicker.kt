// Stand-in for the legacy path picker library (folder picking below Android 5), which no
// registry serves: only the members that File Sync calls. The picker screen itself belongs to
// that library and is not rebuilt here.
package com.zalroria.legacypathpicker

import android.content.Context
import android.content.Intent

object LegacyPathPicker {
    const val ACTION_PICK_FOLDER = "com.zalroria.legacypathpicker.PICK_FOLDER"
    const val EXTRA_PATH = "path"

    /** The request for a folder, starting at initialPath. */
    fun folderIntent(context: Context, initialPath: String): Intent =
        Intent(ACTION_PICK_FOLDER).setPackage(context.packageName).putExtra(EXTRA_PATH, initialPath)

    /** The folder that the picker answered with, or null when none was chosen. */
    fun selectedPath(data: Intent?): String? = data?.getStringExtra(EXTRA_PATH)?.takeIf { it.isNotBlank() }
}
