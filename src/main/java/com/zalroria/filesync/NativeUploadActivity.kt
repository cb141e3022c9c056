/*
 * Lets the user pick documents or images and uploads each one by HTTP POST to a server address
 * taken from the launching intent, optionally deleting the source afterwards. Both pickers feed
 * selectFiles, which replaces the shared files list; upload then copies that list and works
 * through it on a background thread, calling uploadOne once per URI and posting progress back to
 * the UI thread. uploadOne stages each source into a cache file while hashing it and sends the
 * staged bytes. Only when deletion is requested does it re-hash the source and call
 * deleteAndVerify. The uploading flag and files list are changed only on the UI thread, and the
 * worker's final callback clears the flag.
 */
package com.zalroria.filesync

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

class NativeUploadActivity : AppCompatActivity() {

  /**
   * UPLOADED means sent with the source kept, DELETED means sent and then removed, and SKIPPED
   * means the server answered with the skipped result header.
   */
  private enum class Result { UPLOADED, DELETED, SKIPPED }
  /**
   * Marks a failure that happens after a successful upload, so upload can still count the file as
   * uploaded instead of failed; being an IOException subclass, it must be caught before the
   * general handler.
   */
  private class DeleteFailed(message: String) : IOException(message)

  /**
   * Set in onCreate with trailing slashes removed; uploadOne appends "/upload" to it.
   */
  private lateinit var serverAddress: String
  private val prefs by lazy { getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE) }
  /**
   * The current selection, kept across recreation through onSaveInstanceState as URI strings.
   */
  private val files = ArrayList<Uri>()
  /**
   * Blocks a second upload from starting; it is reset only by the worker's final UI callback.
   */
  private var uploading = false

  /**
   * Used by chooseImages; the document picker returns through onActivityResult instead, and both
   * paths end in selectFiles.
   */
  private val pickMedia =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        result.data?.let { selectFiles(it) }
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_native_upload)
    findViewById<Toolbar>(R.id.toolbar).apply {
      setTitle(R.string.native_upload_title)
      setNavigationIcon(R.drawable.outline_back)
      setNavigationOnClickListener { finish() }
    }

    serverAddress = intent.getStringExtra(EXTRA_ADDRESS).orEmpty().trimEnd('/')
    val parsed =
      try {
        URL(serverAddress)
      } catch (_: Exception) {
        null
      }
    // The activity closes unless the address parses as http or https with a non-blank host and no
    // user info.
    if (parsed == null || parsed.protocol !in listOf("http", "https") ||
      parsed.host.isNullOrBlank() || parsed.userInfo != null
    ) {
      finish()
      return
    }

    // Only the URIs are restored here; selectFiles is not called again for them.
    savedInstanceState?.getStringArrayList(STATE_FILES)?.forEach { files.add(Uri.parse(it)) }

    findViewById<TextView>(R.id.native_upload_address).text = serverAddress

    findViewById<Switch>(R.id.native_upload_delete).apply {
      // The switch state persists in preferences, but upload reads the switch itself when it
      // starts.
      isChecked = prefs.getBoolean(DELETE_AFTER_UPLOAD, false)
      setOnCheckedChangeListener { _, checked ->
        prefs.edit().putBoolean(DELETE_AFTER_UPLOAD, checked).apply()
      }
    }
    findViewById<Button>(R.id.native_upload_choose).setOnClickListener { chooseFiles() }
    findViewById<Button>(R.id.native_upload_choose_image).setOnClickListener { chooseImages() }
    findViewById<Button>(R.id.native_upload_send).setOnClickListener { upload() }

    updateSelection()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putStringArrayList(STATE_FILES, ArrayList(files.map(Uri::toString)))
    super.onSaveInstanceState(outState)
  }

  /**
   * Goes through the deprecated request-code API, with REQUEST_FILES matched in onActivityResult.
   */
  private fun chooseFiles() {
    val intent =
      Intent(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) Intent.ACTION_OPEN_DOCUMENT
        else Intent.ACTION_GET_CONTENT
      )
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "*/*"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
    // Write access is requested as well as read because the delete option may remove the picked
    // document; on KitKat and later the grant is also marked persistable.
    intent.addFlags(
      Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    }
    try {
      // Failures such as no activity handling the intent are shown in the status line instead of
      // crashing.
      @Suppress("DEPRECATION") startActivityForResult(intent, REQUEST_FILES)
    } catch (e: Exception) {
      status(getString(R.string.native_upload_error, e.message.orEmpty()))
    }
  }

  private fun chooseImages() {
    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    intent.type = "image/*"
    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_an_image))
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
    intent.addFlags(
      Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
    try {
      pickMedia.launch(Intent.createChooser(intent, getString(R.string.select_an_image)))
    } catch (e: Exception) {
      status(getString(R.string.native_upload_error, e.message.orEmpty()))
    }
  }

  @Deprecated("Compatible document picker for Android 18")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the document picker's request code is handled here, because pickMedia results go
    // through the launcher callback.
    if (requestCode == REQUEST_FILES && resultCode == Activity.RESULT_OK && data != null) {
      selectFiles(data)
    }
  }

  private fun selectFiles(data: Intent) {
    // The set removes a URI reported in both data and clipData, so it is uploaded once, and keeps
    // the order in which URIs were picked.
    val selected = LinkedHashSet<Uri>()
    data.data?.let(selected::add)
    data.clipData?.let { clip ->
      for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let(selected::add)
    }
    // An empty pick keeps the previous selection; any other pick replaces it rather than
    // appending.
    if (selected.isEmpty()) return
    files.clear()
    files.addAll(selected)
    for (uri in files) {
      DocumentPermissions.persist(this, data, uri)
    }
    updateSelection()
  }

  private fun updateSelection() {
    // While an upload runs, the status line is left alone so the running report is not replaced by
    // the selection count.
    findViewById<Button>(R.id.native_upload_send).isEnabled = files.isNotEmpty() && !uploading
    if (!uploading) {
      status(getString(R.string.native_upload_selected, files.size))
    }
  }

  private fun upload() {
    if (uploading || files.isEmpty()) return
    uploading = true
    // The worker iterates this snapshot, not the shared list, which the UI thread changes at the
    // end.
    val selection = files.toList()
    // Read once, so toggling the switch mid-run does not change the remaining files.
    val deleteAfter = findViewById<Switch>(R.id.native_upload_delete).isChecked
    setBusy(true)
    Thread {
        var uploaded = 0
        var skipped = 0
        var failed = 0
        val removable = ArrayList<Uri>()
        val details = ArrayList<String>()
        for ((index, uri) in selection.withIndex()) {
          // If the name lookup throws, the URI's last path segment is used, or "file" when there
          // is none.
          val name = try {
            displayName(uri)
          } catch (_: Exception) {
            uri.lastPathSegment ?: "file"
          }
          try {
            when (uploadOne(uri, name, deleteAfter)) {
              Result.UPLOADED -> {
                uploaded += 1
                details += getString(R.string.native_upload_file_uploaded, name)
              }
              Result.DELETED -> {
                uploaded += 1
                removable.add(uri)
                details += getString(R.string.native_upload_file_deleted, name)
              }
              Result.SKIPPED -> {
                skipped += 1
                details += getString(R.string.native_upload_file_skipped, name)
              }
            }
          } catch (cleanupError: DeleteFailed) {
            uploaded += 1
            details +=
              getString(R.string.native_upload_delete_failed, name, cleanupError.message.orEmpty())
          } catch (uploadError: Exception) {
            failed += 1
            details +=
              getString(R.string.native_upload_file_failed, name, uploadError.message.orEmpty())
          }
          // The report is rebuilt after every file from running totals, so after file 2 of 3, with
          // one uploaded and one skipped, it carries 1, 3, 1 and 0.
          val completed = index + 1
          val report =
            "${getString(R.string.native_upload_summary, uploaded, selection.size, skipped, failed)}\n${details.joinToString("\n")}"
          runOnUiThread {
            // UI updates are dropped once the activity is finishing or destroyed; isDestroyed
            // exists only from API 17.
            if (isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) {
              return@runOnUiThread
            }
            findViewById<ProgressBar>(R.id.native_upload_progress).progress = completed
            status(report)
          }
        }

        runOnUiThread {
          if (isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) {
            return@runOnUiThread
          }
          // Only files whose source was deleted leave the selection; uploaded-but-kept, skipped
          // and failed files stay selected.
          files.removeAll(removable.toSet())
          uploading = false
          setBusy(false)
        }
      }
      .start()
  }

  private fun uploadOne(uri: Uri, name: String, deleteAfter: Boolean): Result {
    // Staging to a cache file gives a fixed length for the request and a fixed snapshot for the
    // hash; the finally block always removes it.
    val staged = File.createTempFile("native-upload-", ".tmp", cacheDir)
    try {
      val digest = MessageDigest.getInstance("SHA-256")
      // Copy and hash happen in one pass; a null stream from the resolver becomes an IOException.
      contentResolver.openInputStream(uri)?.use { input ->
        BufferedOutputStream(FileOutputStream(staged), 8192).use { output ->
          val buffer = ByteArray(65536)
          while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            digest.update(buffer, 0, read)
          }
        }
      } ?: throw IOException(getString(R.string.native_upload_read_failed))

      // URLEncoder turns spaces into "+", which the next line turns into "%20", so "my photo.jpg"
      // becomes "my%20photo.jpg"; a literal plus is already "%2B" and is not affected.
      val encodedName =
        URLEncoder.encode(name, Charsets.UTF_8.name())
      val url = URL("$serverAddress/upload?name=${encodedName.replace("+", "%20")}")
      val connection = url.openConnection() as HttpURLConnection
      try {
        connection.requestMethod = "POST"
        connection.connectTimeout = 10000
        // Ten seconds to connect and up to thirty minutes to read the reply, which allows for
        // large bodies.
        connection.readTimeout = 1800000
        connection.doOutput = true
        // A redirect is not followed; its 3xx code falls outside 200..299 and counts as a failure.
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        // Fixed-length streaming sends the body without buffering it in memory; before KitKat only
        // the Int overload exists, so files over Int.MAX_VALUE bytes are rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          connection.setFixedLengthStreamingMode(staged.length())
        } else {
          if (staged.length() > Int.MAX_VALUE) {
            throw IOException(getString(R.string.native_upload_too_large))
          }
          connection.setFixedLengthStreamingMode(staged.length().toInt())
        }
        BufferedInputStream(staged.inputStream(), 8192).use { input ->
          connection.outputStream.use { output -> input.copyTo(output) }
        }

        val statusCode = connection.responseCode
        if (statusCode !in 200..299) {
          // At most 512 characters of the error body go into the message, and any error while
          // reading it is ignored.
          val failureBody =
            try {
              connection.errorStream?.bufferedReader()?.use { it.readText().take(512) }
            } catch (_: Exception) {
              null
            }
            .orEmpty()
          throw IOException("HTTP $statusCode $failureBody".trim())
        }
        // A skipped reply returns before the delete step, so skipped files are never deleted.
        if (connection.getHeaderField("X-Sync-Result").equals("skipped", ignoreCase = true)) {
          return Result.SKIPPED
        }
      } finally {
        connection.disconnect()
      }

      // Without the delete option the method returns here and the source is left alone.
      if (!deleteAfter) return Result.UPLOADED
      try {
        // The source is re-read and hashed so deletion happens only if it still matches the bytes
        // that were sent.
        val postDigest = MessageDigest.getInstance("SHA-256")
        contentResolver.openInputStream(uri)?.use { input ->
          val buffer = ByteArray(65536)
          while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            postDigest.update(buffer, 0, read)
          }
        } ?: throw IOException(getString(R.string.native_upload_read_failed))
        if (!MessageDigest.isEqual(digest.digest(), postDigest.digest())) {
          throw IOException(getString(R.string.native_upload_source_changed))
        }
        deleteAndVerify(uri)
        return Result.DELETED
      } catch (e: Exception) {
        // Any verification or deletion error is wrapped so the caller still counts the upload as
        // done.
        throw DeleteFailed(e.message ?: e.javaClass.simpleName)
      }
    } finally {
      staged.delete()
    }
  }

  /**
   * Deletes by the route matching the URI, then checks that the item is gone; any doubt ends in an
   * IOException.
   */
  private fun deleteAndVerify(uri: Uri) {
    val removed =
      if (uri.scheme == ContentResolver.SCHEME_FILE) {
        File(uri.path ?: throw IOException("Invalid file path")).delete()
      } else if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
          DocumentsContract.isDocumentUri(this, uri)
      ) {
        DocumentsContract.deleteDocument(contentResolver, uri)
      } else {
        contentResolver.delete(uri, null, null) > 0
      }
    if (!removed) throw IOException(getString(R.string.native_upload_delete_rejected))

    // For file URIs, removal is confirmed by checking that the path no longer exists.
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
      if (File(uri.path!!).exists()) {
        throw IOException(getString(R.string.native_upload_delete_rejected))
      }
      return
    }

    // A query that still returns a row means the item exists, and a null cursor means removal
    // cannot be confirmed; a cursor with no rows passes.
    try {
      contentResolver
        .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
          if (cursor.moveToFirst()) {
            throw IOException(getString(R.string.native_upload_delete_rejected))
          }
        } ?: throw IOException(getString(R.string.native_upload_delete_unverified))
    } catch (_: FileNotFoundException) {
      // A document the provider can no longer find counts as deleted.
    }
  }

  /**
   * Uses the file name for file URIs, else the first DISPLAY_NAME row; a row with a null name
   * gives "file", while no cursor or no row falls back to the last path segment.
   */
  private fun displayName(uri: Uri): String {
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
      return File(uri.path ?: "file").name
    }

    return contentResolver
      .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
      ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) ?: "file" else null }
      ?: uri.lastPathSegment
      ?: "file"
  }

  /**
   * At the start of an upload, files equals the snapshot, so the progress maximum matches the
   * number of files.
   */
  private fun setBusy(busy: Boolean) {
    findViewById<Button>(R.id.native_upload_choose).isEnabled = !busy
    findViewById<Button>(R.id.native_upload_choose_image).isEnabled = !busy
    findViewById<Button>(R.id.native_upload_send).isEnabled = !busy && files.isNotEmpty()
    findViewById<Switch>(R.id.native_upload_delete).isEnabled = !busy
    findViewById<ProgressBar>(R.id.native_upload_progress).apply {
      visibility = if (busy) View.VISIBLE else View.GONE
      if (busy) {
        max = files.size
        progress = 0
      }
    }
  }

  private fun status(text: String) {
    findViewById<TextView>(R.id.native_upload_status).text = text
  }

  companion object {
    /**
     * Callers put the server base address under this key; onCreate closes the activity if it is
     * unusable.
     */
    const val EXTRA_ADDRESS = "upload_address"
    private const val REQUEST_FILES = 70
    private const val DELETE_AFTER_UPLOAD = "native_upload_delete_after"
    private const val STATE_FILES = "selected_upload_files"
  }
}
