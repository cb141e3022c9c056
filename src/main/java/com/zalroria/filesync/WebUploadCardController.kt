/*
 * Drives the card that starts and stops the web upload server, asking for a folder first when none
 * is saved. The activity calls bind with the card view, onResume and onPause to add and remove a
 * WebUploadServer listener, and folderSelectionFinished when the chooser returns. Every path ends
 * in refresh, which rereads the saved folder, server state and service progress and redraws the
 * whole card. The two flags carry state from a click to the later chooser or server callback.
 */
package com.zalroria.filesync

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zalroria.filesync.sync.SyncEngine
import com.zalroria.filesync.sync.SyncServerService
import com.zalroria.filesync.sync.WebUploadServer

internal class WebUploadCardController(
    private val activity: AppCompatActivity,
    private val chooseFolder: () -> Unit,
    private val stateChanged: () -> Unit,
) {
    /**
     * Holds the web upload folder URI under WebUploadServer.FOLDER_KEY, which both start and
     * refresh read.
     */
    private val prefs = activity.getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE)
    private var card: View? = null
    /**
     * Set only when start found no folder, so that a later saved choice starts the server.
     */
    private var startAfterFolderSelection = false
    /**
     * True from a start request until the listener fires, the launch fails or onResume sees a
     * result; while set, the start button is disabled.
     */
    private var starting = false
    /**
     * Address last drawn into the QR image, so the bitmap is rebuilt only when the address
     * changes.
     */
    private var qrAddress: String? = null
    /**
     * Work is posted to the UI thread so views and flags change only there; any server callback
     * ends the starting state.
     */
    private val listener: () -> Unit = {
        activity.runOnUiThread {
            starting = false
            refresh()
            stateChanged()
        }
    }

    fun onResume() {
        WebUploadServer.addListener(listener)
        // A start that finished while paused had no listener to clear the flag, so it is dropped
        // here once the server runs or failed.
        if (WebUploadServer.isRunning || WebUploadServer.lastError != null) starting = false
        refresh()
    }

    fun onPause() = WebUploadServer.removeListener(listener)

    fun bind(view: View) {
        card = view
        // A newly bound view has no QR image, so the cache is cleared to force a redraw.
        qrAddress = null
        view.findViewById<Button>(R.id.choose_web_folder).setOnClickListener {
            startAfterFolderSelection = false
            chooseFolder()
        }
        view.findViewById<Button>(R.id.start_web_upload).setOnClickListener { start() }
        view.findViewById<Button>(R.id.stop_web_upload)
            .setOnClickListener { SyncServerService.stopWeb(activity) }
        view.findViewById<Button>(R.id.copy_web_address).setOnClickListener {
            WebUploadServer.address?.let { value ->
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("File Sync", value))
                Toast.makeText(activity, R.string.web_address_copied, Toast.LENGTH_SHORT).show()
            }
        }
        refresh()
    }

    fun folderSelectionFinished(saved: Boolean) {
        // The flag is cleared either way so an unrelated later chooser result cannot start the
        // server; a cancelled choice only refreshes.
        val shouldStart = saved && startAfterFolderSelection
        startAfterFolderSelection = false
        if (shouldStart) start() else refresh()
    }

    fun refresh() {
        val root = card ?: return
        val folder = SyncEngine.folder(activity, prefs.getString(WebUploadServer.FOLDER_KEY, null))
        // A saved URI counts only while it resolves to a writable directory; otherwise the choose
        // button shows again.
        val hasFolder = folder != null && folder.isDirectory && folder.canWrite()
        root.findViewById<Button>(R.id.choose_web_folder).visibility = if (hasFolder) View.GONE else View.VISIBLE
        root.findViewById<TextView>(R.id.web_upload_folder).text =
            if (hasFolder) folder?.name else activity.getString(R.string.settings_no_folder)
        val running = WebUploadServer.isRunning
        val progress = if (running) SyncServerService.progress(SyncServerService.WEB_PROGRESS) else null
        // Example: 512 of 2048 transferred gives 25; a zero total or no progress gives 100, and
        // coerceIn clamps any overshoot.
        val percent = progress?.takeIf { it.total > 0 }?.let {
            ((it.transferred.toDouble() / it.total.toDouble()) * 100).toInt().coerceIn(0, 100)
        } ?: 100
        root.findViewById<ProgressBar>(R.id.web_upload_progress).apply {
            visibility = if (progress != null) View.VISIBLE else View.GONE
            setProgress(percent)
        }
        root.findViewById<TextView>(R.id.web_upload_progress_text).visibility =
            if (progress != null) View.VISIBLE else View.GONE
        if (progress != null) {
            root.findViewById<TextView>(R.id.web_upload_progress_text).text = activity.getString(
                R.string.server_receiving_progress,
                progress.name,
                percent,
            )
        }
        val address = WebUploadServer.address
        root.findViewById<Button>(R.id.start_web_upload).apply {
            visibility = if (running) View.GONE else View.VISIBLE
            isEnabled = !starting
        }
        root.findViewById<Button>(R.id.stop_web_upload).visibility = if (running) View.VISIBLE else View.GONE
        root.findViewById<Button>(R.id.copy_web_address).visibility =
            if (running && address != null) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.web_upload_address).apply {
            visibility = if (running && address != null) View.VISIBLE else View.GONE
            text = address.orEmpty()
        }
        val qrView = root.findViewById<ImageView>(R.id.web_upload_qr)
        qrView.visibility = if (running && address != null) View.VISIBLE else View.GONE
        if (running && address != null && address != qrAddress) {
            val matrix = QrCodeV2.encode(address)
            val quiet = 4
            val module = 10
            // A 25-module matrix gives (25 + 8) × 10 = 330 pixels per side.
            val size = (matrix.size + 2 * quiet) * module
            val pixels = IntArray(size * size) { Color.WHITE }
            // Each dark QR module becomes a module×module black block, offset by the quiet zone.
            for (y in matrix.indices) for (x in matrix[y].indices) {
                if (!matrix[y][x]) continue
                for (dy in 0 until module) for (dx in 0 until module) {
                    pixels[((y + quiet) * module + dy) * size + (x + quiet) * module + dx] = Color.BLACK
                }
            }
            val qrBitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
            qrView.setImageDrawable(
                BitmapDrawable(activity.resources, qrBitmap).apply {
                    // Without filtering, module edges stay sharp when the image view scales the
                    // bitmap.
                    isFilterBitmap = false
                },
            )
            qrAddress = address
        } else if (!running || address == null) {
            qrView.setImageDrawable(null)
            qrAddress = null
        }
        // Branch order sets precedence: a pending start hides any error, and an error hides the
        // running messages.
        root.findViewById<TextView>(R.id.web_upload_status).text = when {
            starting -> activity.getString(R.string.web_starting)
            WebUploadServer.lastError != null -> activity.getString(R.string.web_error, WebUploadServer.lastError)
            running && address == null -> activity.getString(R.string.web_no_network)
            running -> WebUploadServer.lastMessage ?: activity.getString(R.string.web_waiting)
            else -> activity.getString(R.string.web_stopped)
        }
    }

    private fun start() {
        val uri = prefs.getString(WebUploadServer.FOLDER_KEY, null)
        // With no saved folder the chooser opens, and folderSelectionFinished resumes the start
        // after a save.
        if (uri.isNullOrBlank()) {
            startAfterFolderSelection = true
            chooseFolder()
            return
        }
        if (WebUploadServer.isRunning) {
            refresh()
            return
        }
        // Drawn before launching so the button is already disabled against repeated clicks.
        starting = true
        refresh()
        val intent = Intent(activity, SyncServerService::class.java)
            .putExtra(SyncServerService.EXTRA_WEB_UPLOAD, true)
            .putExtra(SyncServerService.EXTRA_FOLDER, uri)
        try {
            // From Android 8, a service started from the app must be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(activity, intent)
            } else {
                activity.startService(intent)
            }
        } catch (exception: Exception) {
            starting = false
            WebUploadServer.reportFailure(exception)
            refresh()
        }
    }
}
