package com.zalroria.filesync

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

// Keep a persisted read/write grant when an intent supplied the grant.
object DocumentPermissions {
    fun persist(context: Context, data: Intent, uri: Uri) {
        // Persistable grants exist from KitKat on and only for content URIs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || uri.scheme != ContentResolver.SCHEME_CONTENT)
            return

        // Only the read and write bits are kept, since takePersistableUriPermission accepts no
        // other flags.
        val flags = data.flags and
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (flags == 0) return

        try {
            context.contentResolver.takePersistableUriPermission(uri, flags)
        } catch (error: Exception) {
            // Persisting the grant is best-effort.
        }
    }
}
