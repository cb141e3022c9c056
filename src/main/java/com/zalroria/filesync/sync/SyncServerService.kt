/*
 * Android service that hosts the sync server sockets and the web upload server, with its
 * process-wide state kept in the companion. Start intents either launch a server for a folder or
 * close one port. register records each listening socket by port, and the stop methods close
 * sockets and end the service once no socket and no web server remain. Transfers are tracked per
 * port under progressLock, and each change is announced to state listeners, which run on the
 * caller's thread after the lock is released.
 */
package com.zalroria.filesync.sync

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class SyncServerService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Android calls onCreate before the first onStartCommand, so this runs before any server
        // is started.
        SyncEngine.startForeground(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra reads as 0, so only a nonzero port counts as a stop request, and that
        // path never starts a server.
        val stopPort = intent?.getIntExtra(EXTRA_STOP_PORT, 0) ?: 0
        if (stopPort != 0) {
            sockets.remove(stopPort)?.let { socket ->
                try { socket.close() } catch (_: Exception) {}
            }
            notifyStateChanged()
            if (sockets.isEmpty() && !WebUploadServer.isRunning) stopSelf()
            return START_NOT_STICKY
        }
        val folder = intent?.getStringExtra(EXTRA_FOLDER)
        // A folder is served as music when this extra is absent.
        val isMusic = intent?.getBooleanExtra(EXTRA_MUSIC, true) ?: true
        if (folder != null) {
            if (intent?.getBooleanExtra(EXTRA_WEB_UPLOAD, false) == true) {
                try {
                    WebUploadServer.start(this, folder)
                    // URI.port is -1 when the address has no port, so only a positive port reaches
                    // AccountManager.
                    WebUploadServer.address?.let { URI(it).port }?.takeIf { it > 0 }?.let { port ->
                        AccountManager.uploadServerAddress(applicationContext, port)
                    }
                } catch (exc: Exception) {
                    WebUploadServer.reportFailure(exc)
                    // A failed web start ends the service only when no sync socket is still
                    // registered.
                    if (sockets.isEmpty() && !WebUploadServer.isRunning) stopSelf()
                }
            } else SyncEngine.startServer(this, folder, isMusic)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        WebUploadServer.stop()
        sockets.values.forEach {
            try {
                it.close()
            } catch (_: Exception) {
            }
        }
        sockets.clear()
        notifyStateChanged()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FOLDER = "folder_uri"
        const val EXTRA_MUSIC = "is_music"
        const val EXTRA_STOP_PORT = "stop_port"
        const val EXTRA_WEB_UPLOAD = "web_upload"
        const val WEB_PROGRESS = -1

        data class TransferProgress(val name: String, val transferred: Long, val total: Long)
        private data class ActiveTransfer(var progress: TransferProgress, var lastUpdate: Long)
        /**
         * This counter is advanced only under progressLock and is shared by all ports, so every
         * transfer id is distinct.
         */
        private var nextTransferId = 0L
        private val sockets = ConcurrentHashMap<Int, ServerSocket>()
        private val listeners = CopyOnWriteArraySet<() -> Unit>()
        private val progressLock = Any()
        /**
         * Maps each port to its transfers in the order they began. Because LinkedHashMap keeps
         * insertion order, progress reports the most recently begun transfer that is still active.
         */
        private val transfers = HashMap<Int, LinkedHashMap<Long, ActiveTransfer>>()
        fun progress(port: Int): TransferProgress? = synchronized(progressLock) { transfers[port]?.values?.lastOrNull()?.progress }
        fun beginTransfer(port: Int, name: String, total: Long): Long {
            val id = synchronized(progressLock) {
                val next = ++nextTransferId
                // A lastUpdate of 0 means the first updateTransfer passes the 200 ms check,
                // because elapsedRealtime counts from boot.
                transfers.getOrPut(port) { LinkedHashMap() }[next] = ActiveTransfer(TransferProgress(name, 0L, total), 0L)
                next
            }
            notifyStateChanged()
            return id
        }

        // Progress updates are throttled to one every 200 ms, except for the final one.
        fun updateTransfer(port: Int, id: Long, transferred: Long) {
            var changed = false
            synchronized(progressLock) {
                transfers[port]?.get(id)?.let { entry ->
                    val elapsed = SystemClock.elapsedRealtime()
                    // Example: if progress was last shown at 1000 ms, a call at 1150 ms with 40 of
                    // 100 bytes is dropped, a call at 1200 ms is shown, and a call reaching 100
                    // bytes is shown at once.
                    if (transferred >= entry.progress.total || elapsed - entry.lastUpdate >= 200) {
                        entry.progress = entry.progress.copy(transferred = transferred)
                        entry.lastUpdate = elapsed
                        changed = true
                    }
                }
            }
            // Listeners are called after the lock is released, so they never run while holding
            // progressLock.
            if (changed) notifyStateChanged()
        }

        fun endTransfer(port: Int, id: Long) {
            synchronized(progressLock) {
                transfers[port]?.let { entries ->
                    entries.remove(id)
                    // Dropping the emptied map keeps transfers from holding entries for ports with
                    // nothing in flight.
                    if (entries.isEmpty()) transfers.remove(port)
                }
            }
            notifyStateChanged()
        }

        fun addStateListener(listener: () -> Unit) {
            listeners.add(listener)
        }

        fun removeStateListener(listener: () -> Unit) {
            listeners.remove(listener)
        }

        internal fun notifyStateChanged() {
            listeners.forEach { it() }
        }

        fun register(port: Int, socket: ServerSocket): Boolean {
            // putIfAbsent keeps the first socket for a port. A later socket for the same port is
            // closed and false is returned, with no listener notified.
            val existing = sockets.putIfAbsent(port, socket)
            if (existing != null) {
                try {
                    socket.close()
                } catch (_: Exception) {
                }
                return false
            }
            notifyStateChanged()
            return true
        }

        /**
         * Returns false both for a port that was never registered and for a registered socket that
         * has since closed.
         */
        fun isRunning(port: Int): Boolean = sockets[port]?.isClosed == false

        fun stop(context: Context, port: Int) {
            sockets.remove(port)?.let { socket ->
                try {
                    socket.close()
                } catch (_: Exception) {
                }
            }
            notifyStateChanged()
            if (sockets.isEmpty() && !WebUploadServer.isRunning) context.stopService(Intent(context, SyncServerService::class.java))
        }

        fun stopWeb(context: Context) {
            WebUploadServer.stop()
            if (sockets.isEmpty()) context.stopService(Intent(context, SyncServerService::class.java))
        }

        fun stop(context: Context) {
            // Closes the web server and every socket, whichever of them were running, and then
            // stops the service.
            WebUploadServer.stop()
            sockets.values.forEach {
                try {
                    it.close()
                } catch (_: Exception) {
                }
            }
            sockets.clear()
            notifyStateChanged()
            context.stopService(Intent(context, SyncServerService::class.java))
        }
    }
}
