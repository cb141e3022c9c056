package com.zalroria.filesync.sync

import android.content.Context
import com.zalroria.filesync.R
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.zip.CRC32

object WebUploadServer {
    const val FOLDER_KEY = "web_upload_folder"
    private const val MAX_HEADER = 32 * 1024

    private val lifecycleLock = Any()
    private val saveLock = Any()
    private val workers = Executors.newFixedThreadPool(3)
    private val clients = Collections.synchronizedSet(mutableSetOf<Socket>())
    private val listeners = CopyOnWriteArraySet<() -> Unit>()
    @Volatile
    private var listener: ServerSocket? = null
    @Volatile
    var lastMessage: String? = null
        private set
    @Volatile
    var lastError: String? = null
        private set

    val isRunning get() = listener?.let { !it.isClosed } == true
    val address: String?
        get() {
            val server = listener ?: return null
            if (server.isClosed) return null
            return LocalNetworkAddress.currentIpv4()?.let { "http://$it:${server.localPort}" }
        }

    fun addListener(callback: () -> Unit) { listeners.add(callback) }
    fun removeListener(callback: () -> Unit) { listeners.remove(callback) }
    private fun notifyChanged() = listeners.forEach { it() }

    fun start(context: Context, folderUri: String) {
        val app = context.applicationContext
        synchronized(lifecycleLock) {
            if (isRunning) return
            val target = SyncEngine.folder(app, folderUri)
                ?.takeIf { it.isDirectory && it.canWrite() }
                ?: throw IllegalArgumentException(app.getString(R.string.settings_folder_error))
            if (LocalNetworkAddress.currentIpv4() == null) {
                throw IllegalArgumentException(app.getString(R.string.web_no_network))
            }
            val server = ServerSocket()
            try {
                server.reuseAddress = true
                server.bind(InetSocketAddress(0))
            } catch (error: Exception) {
                server.close()
                throw error
            }
            val tempDirectory = File(app.cacheDir, "web-uploads")
            if (!tempDirectory.isDirectory && !tempDirectory.mkdirs()) {
                server.close()
                throw IOException("Could not create temporary upload storage")
            }
            // Remove temporary upload files left over from earlier runs.
            tempDirectory.listFiles()
                ?.filter { it.name.startsWith("upload-") && it.name.endsWith(".part") }
                ?.forEach { it.delete() }
            listener = server
            lastMessage = null
            lastError = null
            Thread({
                try {
                    while (!server.isClosed) {
                        val socket = server.accept()
                        synchronized(lifecycleLock) {
                            if (listener !== server || server.isClosed) {
                                socket.close()
                            } else {
                                clients += socket
                                workers.execute { handle(app, target, server, socket, tempDirectory) }
                            }
                        }
                    }
                } catch (error: IOException) {
                    if (!server.isClosed) {
                        reportFailure(error)
                        stop()
                    }
                }
            }, "web-upload-listener").start()
        }
        notifyChanged()
    }

    fun reportFailure(error: Exception) {
        lastError = error.message ?: error.javaClass.simpleName
        notifyChanged()
    }

    fun stop() {
        synchronized(lifecycleLock) {
            val server = listener
            listener = null
            try {
                server?.close()
            } catch (_: IOException) {
            }
            synchronized(clients) {
                clients.forEach {
                    try {
                        it.close()
                    } catch (_: IOException) {
                    }
                }
                clients.clear()
            }
        }
        notifyChanged()
    }

    private fun handle(
        context: Context,
        root: androidx.documentfile.provider.DocumentFile,
        server: ServerSocket,
        client: Socket,
        tempDirectory: File
    ) {
        var temp: File? = null
        var transferId: Long? = null
        try {
            client.soTimeout = 120_000
            val input = client.getInputStream().buffered()
            val output = client.getOutputStream().buffered()
            val headerBytes = java.io.ByteArrayOutputStream()
            var marker = 0
            while (true) {
                val value = input.read()
                if (value < 0) return
                headerBytes.write(value)
                marker = (marker shl 8) or value
                if (headerBytes.size() > MAX_HEADER) {
                    reply(output, 431, "Request headers are too large")
                    return
                }
                // The header block ends with CRLF CRLF.
                if (marker == 0x0D0A0D0A) break
            }
            val lines = headerBytes.toString(Charsets.UTF_8.name()).split("\r\n")
            val request = lines[0].split(' ')
            if (request.size != 3) {
                reply(output, 400, "Invalid HTTP request")
                return
            }
            val headers = mutableMapOf<String, String>()
            lines.drop(1).takeWhile { it.isNotEmpty() }.forEach { line ->
                val separator = line.indexOf(':')
                if (separator < 1) {
                    reply(output, 400, "Invalid HTTP header")
                    return
                }
                val key = line.substring(0, separator).trim().lowercase(Locale.ROOT)
                val value = line.substring(separator + 1).trim()
                if (key == "content-length" && headers.containsKey(key)) {
                    reply(output, 400, "Duplicate Content-Length")
                    return
                }
                headers[key] = value
            }
            val method = request[0]
            val target = request[1]

            if (method == "GET" && (target == "/" || target.startsWith("/?"))) {
                val page = context.assets.open("web_upload.html").use { it.readBytes() }
                reply(output, 200, page, "text/html; charset=utf-8")
                return
            }
            if (method == "GET" && target == "/health") {
                reply(output, 200, "OK")
                return
            }
            if (method != "POST" || !target.startsWith("/upload?")) {
                reply(output, 404, "Not Found")
                return
            }
            val name = safeName(target)
            if (name == null) {
                reply(output, 400, "Invalid file name")
                return
            }
            val expected = headers["content-length"]?.toLongOrNull()
            if (expected == null || expected < 0 || headers.containsKey("transfer-encoding")) {
                reply(output, 411, "A valid Content-Length is required")
                return
            }
            val id = SyncServerService.beginTransfer(SyncServerService.WEB_PROGRESS, name, expected).also { transferId = it }
            if (headers["expect"].equals("100-continue", ignoreCase = true)) {
                output.write("HTTP/1.1 100 Continue\r\n\r\n".toByteArray(Charsets.US_ASCII))
                output.flush()
            }
            val received = File.createTempFile("upload-", ".part", tempDirectory)
            temp = received
            val crc = CRC32()
            var remaining = expected
            received.outputStream().buffered(DEFAULT_BUFFER_SIZE).use { stream ->
                val buffer = ByteArray(64 * 1024)
                while (remaining > 0) {
                    if (listener !== server) throw IOException("Web upload server stopped")
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read < 0) throw IOException("Upload ended before all file bytes arrived")
                    stream.write(buffer, 0, read)
                    crc.update(buffer, 0, read)
                    remaining -= read
                    SyncServerService.updateTransfer(SyncServerService.WEB_PROGRESS, id, expected - remaining)
                }
            }
            val saved = synchronized(saveLock) { save(context, root, server, received, name, expected, crc.value) }
            lastError = null
            val message = context.getString(if (saved == null) R.string.web_duplicate else R.string.web_received, saved ?: name)
            lastMessage = message
            notifyChanged()
            reply(output, if (saved == null) 200 else 201, message, skipped = saved == null)
        } catch (error: Exception) {
            lastError = error.message ?: error.javaClass.simpleName
            notifyChanged()
            // If sending the error also fails, the connection is no longer usable.
            try {
                reply(client.getOutputStream().buffered(), 500, "Upload failed: $lastError")
            } catch (_: Exception) {
            }
        } finally {
            temp?.delete()
            transferId?.let { SyncServerService.endTransfer(SyncServerService.WEB_PROGRESS, it) }
            clients -= client
            try {
                client.close()
            } catch (_: Exception) {
            }
        }
    }

    private fun save(
        context: Context,
        root: androidx.documentfile.provider.DocumentFile,
        server: ServerSocket,
        temp: File,
        requestedName: String,
        expectedLength: Long,
        expectedCrc: Long
    ): String? {
        if (listener !== server) throw IOException("Web upload server stopped")
        val existing = root.listFiles()
        val expectedCrcText = String.format(Locale.US, "%08X", expectedCrc)
        for (file in existing) {
            if (listener !== server) throw IOException("Web upload server stopped")
            if (file.isFile && file.length() == expectedLength && SyncEngine.crc(context, file) == expectedCrcText) {
                return null
            }
        }

        var candidate = requestedName
        val dot = requestedName.lastIndexOf('.')
        val base = if (dot > 0) requestedName.substring(0, dot) else requestedName
        val suffix = if (dot > 0) requestedName.substring(dot) else ""
        var index = 1
        while (existing.any { it.name.equals(candidate, true) }) {
            candidate = "$base ($index)$suffix"
            index++
        }

        val destination = SyncEngine.createFile(context, root, "application/octet-stream", candidate)
            ?: throw IOException("Could not create destination file")
        try {
            // Copy the received data into the destination, stopping if the server is stopped.
            temp.inputStream().buffered().use { input ->
                SyncEngine.openOutput(context, destination).buffered().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var stopped = false
                    while (true) {
                        if (listener !== server) { stopped = true; break }
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                    if (stopped) throw IOException("Web upload server stopped")
                }
            }
            if (!destination.exists() || destination.length() != expectedLength) {
                throw IOException("Saved file size could not be verified")
            }
            return destination.name ?: candidate
        } catch (error: Exception) {
            destination.delete()
            throw error
        }
    }

    private fun safeName(target: String): String? {
        val value = target.substringAfter('?').split('&').firstOrNull { it.substringBefore('=') == "name" }
            ?: return null
        val decoded = try {
            URLDecoder.decode(value.substringAfter('=', ""), "UTF-8")
        } catch (_: IllegalArgumentException) {
            return null
        }
        if (decoded.isBlank() || decoded.length > 255 || decoded == "." || decoded == "..") return null
        if (decoded.any { it.code < 32 || it == '/' || it == '\\' || it in "<>:\"|?*" }) return null
        return decoded
    }

    private fun reply(output: OutputStream, code: Int, text: String, skipped: Boolean = false) {
        reply(output, code, text.toByteArray(Charsets.UTF_8), "text/plain; charset=utf-8", skipped)
    }

    private fun reply(output: OutputStream, code: Int, body: ByteArray, contentType: String, skipped: Boolean = false) {
        val extra = if (skipped) "X-Sync-Result: skipped\r\n" else ""
        val message = when (code) {
            200 -> "OK"
            201 -> "Created"
            400 -> "Bad Request"
            404 -> "Not Found"
            411 -> "Length Required"
            431 -> "Request Header Fields Too Large"
            else -> "Internal Server Error"
        }
        output.write(
            ("HTTP/1.1 $code $message\r\nContent-Type: $contentType\r\nContent-Length: ${body.size}\r\n" +
                "Cache-Control: no-store\r\n$extra" +
                "Connection: close\r\n\r\n").toByteArray(Charsets.US_ASCII)
        )
        output.write(body)
        output.flush()
    }
}
