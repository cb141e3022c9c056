/*
 * Implements both ends of the folder sync over a minimal HTTP server and HttpURLConnection.
 * Folders are DocumentFile directories resolved from stored file: or tree URIs, and file: ones are
 * read and written through java.io directly. A JSON cache per kind and folder URI in the app's
 * files directory holds each file's size and optional CRC32. Both the served listing and the
 * client's comparison go through entries, which reuses a cached CRC while the size matches.
 * startServer binds the kind's port, registers the socket with SyncServerService, serves each
 * connection on its own thread and reports file transfers to that service.
 */
package com.zalroria.filesync.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import com.zalroria.filesync.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.zip.CRC32
import org.json.JSONArray
import org.json.JSONObject

/**
 * Folders, caches and the sync protocol: a server lists its folder's files at /list (name, size,
 * CRC) and sends each one at /file?name=…; the client fetches what its own folder lacks.
 */
object SyncEngine {
    const val MUSIC_PORT = 8686
    const val DOCUMENTS_PORT = 8687
    private const val PREFS = "file_sync_preferences"
    private const val CHANNEL = "sync_server"

    /**
     * crc is null when it was neither cached nor computed, which happens only outside crc mode.
     */
    data class Entry(val name: String, val size: Long, val crc: String?)
    data class SyncResult(val downloaded: Int, val skipped: Int)

    fun port(music: Boolean) = if (music) MUSIC_PORT else DOCUMENTS_PORT

    /** A tree (content:) or file: folder, or null when there is none. */
    fun folder(context: Context, uri: String?): DocumentFile? {
        // Null or blank URIs give null, as do unknown schemes, tree URIs below Android 5 and
        // anything that is not a directory.
        val parsed = uri?.takeIf { it.isNotBlank() }?.let(Uri::parse) ?: return null
        return when (parsed.scheme) {
            ContentResolver.SCHEME_FILE -> parsed.path?.let { DocumentFile.fromFile(File(it)) }
            ContentResolver.SCHEME_CONTENT -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) DocumentFile.fromTreeUri(context, parsed) else null
            else -> null
        }?.takeIf { it.isDirectory }
    }

    /**
     * A file: DocumentFile is read straight from its path; content URIs go through the resolver,
     * whose null result becomes an IOException.
     */
    private fun openInput(context: Context, file: DocumentFile): InputStream =
        if (file.uri.scheme == ContentResolver.SCHEME_FILE) FileInputStream(file.uri.path)
        else context.contentResolver.openInputStream(file.uri) ?: throw IOException("Cannot read ${file.name}")

    fun openOutput(context: Context, file: DocumentFile): OutputStream =
        if (file.uri.scheme == ContentResolver.SCHEME_FILE) FileOutputStream(file.uri.path)
        else context.contentResolver.openOutputStream(file.uri) ?: throw IOException("Cannot write ${file.name}")

    /** A new file of that exact name: a file: folder gets no extension added from the MIME type. */
    fun createFile(context: Context, root: DocumentFile, mime: String, name: String): DocumentFile? =
        if (root.uri.scheme == ContentResolver.SCHEME_FILE) File(root.uri.path, name).takeIf { it.createNewFile() }?.let(DocumentFile::fromFile)
        else root.createFile(mime, name)

    /**
     * Streams the file in 64 KiB chunks and returns the CRC32 as eight upper-case hex digits, e.g.
     * a value of 0x1A2B becomes "00001A2B".
     */
    fun crc(context: Context, file: DocumentFile): String {
        val crc = CRC32()
        openInput(context, file).use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                crc.update(buffer, 0, read)
            }
        }
        return String.format(Locale.US, "%08X", crc.value)
    }

    /**
     * Nameless entries are dropped because names key both the cache and the listing.
     */
    private fun files(folder: DocumentFile) = folder.listFiles().filter { it.isFile && it.name != null }

    /** Counts the folder's files, reporting the count as it goes. */
    fun countFiles(folder: DocumentFile, progress: (Int) -> Unit): Int {
        var count = 0
        for (file in folder.listFiles()) {
            if (file.isFile) progress(++count)
        }
        // Reports the final count once more, so an empty folder still reports 0.
        progress(count)
        return count
    }

    /**
     * Any stored mode other than "crc" turns CRCs off; the default is crc mode.
     */
    private fun crcMode(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cache_mode", "crc") == "crc"

    /**
     * One file per kind and folder URI, named by the URI's hash in hex, e.g.
     * "sync-cache-music-1a2b3c.json"; cacheBuilt only checks that it exists.
     */
    private fun cacheFile(context: Context, uri: String, music: Boolean) =
        File(context.filesDir, "sync-cache-${if (music) "music" else "documents"}-${Integer.toHexString(uri.hashCode())}.json")

    fun cacheBuilt(context: Context, uri: String, music: Boolean) = cacheFile(context, uri, music).isFile

    /** Records each file's name and size, and in crc mode its CRC. */
    fun buildCache(context: Context, folder: DocumentFile, uri: String, music: Boolean, progress: (Int, Int) -> Unit = { _, _ -> }) {
        val files = files(folder)
        val crcMode = crcMode(context)
        val cache = JSONObject()
        // Progress is reported before each file as files done so far, so a folder of 3 files
        // reports 0/3, 1/3, 2/3 and then 3/3.
        files.forEachIndexed { index, file ->
            progress(index, files.size)
            // Outside crc mode only the size is stored, so entries later finds no CRC to reuse.
            cache.put(file.name!!, JSONObject().put("size", file.length()).apply { if (crcMode) put("crc", crc(context, file)) })
        }
        progress(files.size, files.size)
        // The previous cache is overwritten whole, so removed files drop out of it.
        cacheFile(context, uri, music).writeText(cache.toString())
    }

    /** The folder's files, each with its CRC from the cache while the size still matches, else computed in crc mode. */
    private fun entries(context: Context, folder: DocumentFile, uri: String, music: Boolean, crcMode: Boolean): List<Entry> {
        // A missing cache reads as empty, so in crc mode every CRC is computed afresh.
        val cache = cacheFile(context, uri, music).takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()
        return files(folder).map { file ->
            val cached = cache.optJSONObject(file.name!!)?.takeIf { it.optLong("size", -1) == file.length() }?.optString("crc")
            Entry(file.name!!, file.length(), cached?.takeIf { it.isNotEmpty() } ?: if (crcMode) crc(context, file) else null)
        }
    }

    /**
     * Creates the channel on Android 8 and later, where a notification needs one, then promotes
     * the service with an ongoing notification under id 1.
     */
    fun startForeground(service: Service) {
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, service.getString(R.string.sync_servers_title), NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(service, CHANNEL)
            .setSmallIcon(R.drawable.ic_filesync)
            .setContentTitle(service.getString(R.string.app_name))
            .setContentText(service.getString(R.string.sync_servers_title))
            .setOngoing(true)
            .build()
        service.startForeground(1, notification)
    }

    /** Serves the folder on the kind's fixed port until SyncServerService closes the socket. */
    fun startServer(service: Service, folderUri: String, music: Boolean) {
        val port = port(music)
        // One server per port: a second start for the same kind is ignored.
        if (SyncServerService.isRunning(port)) return
        val context = service.applicationContext
        val socket = ServerSocket()
        try {
            // reuseAddress lets the port be bound again soon after a previous server closed it; a
            // failed bind closes the socket and returns.
            socket.reuseAddress = true
            socket.bind(InetSocketAddress(port))
        } catch (error: IOException) {
            socket.close()
            return
        }
        // SyncServerService tracks the socket under its port and closes it to stop the server; if
        // registration is refused this method returns.
        if (!SyncServerService.register(port, socket)) return
        Thread({
            try {
                // accept blocks until a client connects; closing the socket makes it throw, which
                // ends the loop.
                while (!socket.isClosed) {
                    val client = socket.accept()
                    // Each connection gets its own thread, and an I/O error there ends only that
                    // connection.
                    Thread { try { serve(context, folderUri, music, port, client) } catch (_: IOException) {} }.start()
                }
            } catch (_: IOException) {
                // The socket was closed by stop.
            }
        }, "sync-server-$port").start()
    }

    private fun serve(context: Context, folderUri: String, music: Boolean, port: Int, client: Socket) = client.use {
        // ISO-8859-1 maps each byte to one char, so the request line is read byte for byte.
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val request = input.readLine()?.split(' ') ?: return
        // Skips the headers up to the blank line that ends them, or to the end of the stream.
        while (!input.readLine().isNullOrEmpty()) Unit
        val output = client.getOutputStream().buffered()
        val folder = folder(context, folderUri)
        // The target is the second word of the request line, e.g. "/list" in "GET /list HTTP/1.1";
        // the method is not checked.
        val target = request.getOrNull(1).orEmpty()
        // Every response closes the connection and states its length; any code other than 200 is
        // sent as Not Found.
        fun head(code: Int, length: Long, type: String) = output.write(
            "HTTP/1.1 $code ${if (code == 200) "OK" else "Not Found"}\r\nContent-Type: $type\r\nContent-Length: $length\r\nConnection: close\r\n\r\n".toByteArray(Charsets.US_ASCII)
        )
        // The name is everything after the first '=', URL-decoded, and must name a file directly
        // inside the folder.
        val file = target.takeIf { it.startsWith("/file?name=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            ?.let { name -> folder?.findFile(name)?.takeIf { it.isFile } }
        // /list must match exactly and needs a resolvable folder; without one, every request ends
        // in 404.
        if (folder != null && target == "/list") {
            val list = JSONArray()
            // A null CRC is sent as an empty string, which the client treats as no CRC.
            entries(context, folder, folderUri, music, crcMode(context)).forEach { list.put(JSONObject().put("name", it.name).put("size", it.size).put("crc", it.crc ?: "")) }
            val body = list.toString().toByteArray()
            head(200, body.size.toLong(), "application/json")
            output.write(body)
        } else if (file != null) {
            val total = file.length()
            head(200, total, "application/octet-stream")
            // Registers the transfer so SyncActivity can show its progress; endTransfer sits in
            // finally so a client that drops mid-file still clears it.
            val id = SyncServerService.beginTransfer(port, file.name!!, total)
            try {
                openInput(context, file).use { source ->
                    val buffer = ByteArray(64 * 1024)
                    var sent = 0L
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        sent += read
                        SyncServerService.updateTransfer(port, id, sent)
                    }
                }
            } finally {
                SyncServerService.endTransfer(port, id)
            }
        } else {
            // Anything else, including an unknown file name, gets an empty 404.
            head(404, 0, "text/plain")
        }
        output.flush()
    }

    /**
     * Reading responseCode sends the request; any status but 200 becomes an IOException naming
     * that code.
     */
    private fun get(url: String): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 60_000
        if (responseCode != 200) throw IOException("HTTP $responseCode")
    }

    /**
     * Fetches from base what the local folder lacks: a file of the same name and size is skipped,
     * and in crc mode so is one whose CRC a local file has.
     */
    fun syncFromServer(context: Context, uri: String, music: Boolean, base: String, progress: (Int, Int, String) -> Unit): SyncResult {
        val folder = folder(context, uri) ?: throw IOException(context.getString(R.string.settings_folder_error))
        // The whole listing is read before the connection is closed.
        val remote = get("$base/list").let { connection ->
            try { JSONArray(connection.inputStream.bufferedReader().use { it.readText() }) } finally { connection.disconnect() }
        }
        val crcMode = crcMode(context)
        // Local entries and their CRC set are computed once before downloading, so files written
        // during this run do not count as local.
        val local = entries(context, folder, uri, music, crcMode)
        val crcs = local.mapNotNull { it.crc }.toSet()
        var downloaded = 0
        var skipped = 0
        for (index in 0 until remote.length()) {
            val item = remote.getJSONObject(index)
            val name = item.getString("name")
            val size = item.getLong("size")
            val crc = item.optString("crc")
            // Progress is 1-based, e.g. 1 of 5 for the first remote file.
            progress(index + 1, remote.length(), name)
            // Skipped when a local file has the same name and size, whatever its content, or, in
            // crc mode, when any local file under any name has the remote CRC.
            if (local.any { it.name == name && it.size == size } || (crcMode && crc.isNotEmpty() && crc in crcs)) {
                skipped++
                continue
            }
            // A same-named local file of another size is deleted first, so the new file gets that
            // exact name.
            folder.findFile(name)?.takeIf { it.isFile }?.delete()
            val target = createFile(context, folder, "application/octet-stream", name) ?: throw IOException("Cannot create $name")
            // Spaces are sent as %20 rather than URLEncoder's '+'; the server's URLDecoder turns
            // either back into a space.
            val connection = get("$base/file?name=${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}")
            val written = try {
                connection.inputStream.use { input -> openOutput(context, target).use { input.copyTo(it) } }
            } finally {
                connection.disconnect()
            }
            // copyTo returns the bytes copied. A size mismatch deletes the new file and aborts the
            // rest of the sync, while files already downloaded stay.
            if (written != size) {
                target.delete()
                throw IOException("$name: $written of $size bytes")
            }
            downloaded++
        }
        return SyncResult(downloaded, skipped)
    }
}
