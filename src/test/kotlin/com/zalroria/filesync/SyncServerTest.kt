/*
 * Drives the two file sync servers and the sync client over real loopback sockets. Servers start
 * either from the activity's cards or directly through SyncServerService, and the tests cover
 * /list and /file, the client's skip rules under both cache modes, a short download and the
 * per-kind CRC cache. Folders are temporary directories passed around as file URIs, and each test
 * stops the servers afterwards because they listen on the fixed SyncEngine ports.
 */
package com.zalroria.filesync

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.zalroria.filesync.databinding.ItemSyncCardBinding
import com.zalroria.filesync.sync.SyncEngine
import com.zalroria.filesync.sync.SyncServerService
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.zip.CRC32
import kotlin.concurrent.thread
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncServerTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * app and prefs are getters, so each use fetches the application of the running test rather
     * than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("file_sync_preferences", 0)

    /**
     * Points the filesync.update.url property at a loopback address before every test, so any
     * lookup that reads it stays on this machine.
     */
    @Before fun offline() { System.setProperty("filesync.update.url", "http://127.0.0.1:9") }

    /**
     * Frees the fixed music and documents ports, which the next test binds again.
     */
    @After fun stop() = SyncServerService.stop(app)

    /**
     * Each call makes a fresh temp folder with one file per name-to-text pair, so dir() with no
     * pairs gives an empty folder.
     */
    private fun dir(vararg files: Pair<String, String>) = tmp.newFolder().apply { files.forEach { File(this, it.first).writeText(it.second) } }

    private fun uri(dir: File) = Uri.fromFile(dir).toString()

    private fun serve(dir: File, music: Boolean) {
        val intent = Intent(app, SyncServerService::class.java).putExtra(SyncServerService.EXTRA_FOLDER, uri(dir)).putExtra(SyncServerService.EXTRA_MUSIC, music)
        // Robolectric does not run started services by itself; startCommand(0, 1) delivers the
        // intent with no flags and start id 1.
        Robolectric.buildService(SyncServerService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Turns the /list JSON array into a map from file name to its crc string; a repeated name
     * would replace the earlier entry.
     */
    private fun list(port: Int) = JSONArray(URL("http://127.0.0.1:$port/list").readText()).let { a ->
        (0 until a.length()).associate { a.getJSONObject(it).let { o -> o.getString("name") to o.getString("crc") } }
    }

    /**
     * %08X keeps leading zeros, so every CRC prints as eight upper-case hex digits, the form
     * compared with /list's crc values.
     */
    private fun crc(text: String) = "%08X".format(CRC32().apply { update(text.toByteArray()) }.value)

    /**
     * The trailing lambda ignores progress callbacks, and the port defaults to the music server.
     */
    private fun sync(local: File, port: Int = SyncEngine.MUSIC_PORT) = SyncEngine.syncFromServer(app, uri(local), true, "http://127.0.0.1:$port") { _, _, _ -> }

    @Test fun serversScanShowTransfersAndStop() {
        val music = dir("a.mp3" to "aaa", "b.mp3" to "bb")
        // 16 shl 20 bytes is 16 MiB, which makes three music files in all, matching the "3 / 3"
        // scan text below.
        File(music, "big.mp3").writeBytes(ByteArray(16 shl 20))
        prefs.edit().putBoolean("music_sync_enabled", true).putBoolean("documents_sync_enabled", true)
            .putString(SyncActivity.folderKey(true, true), uri(music))
            .putString(SyncActivity.folderKey(false, true), uri(dir("d.txt" to "doc"))).commit()
        val crashes = mutableListOf<Throwable>()
        // Exceptions that escape background threads are collected here instead of ending the run,
        // and the list must be empty at the end.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { c ->
            val cards = listOf(R.id.music_sync_card, R.id.documents_sync_card).map { ItemSyncCardBinding.bind(c.get().findViewById(it)) }
            for ((card, scan) in cards.zip(listOf("3 / 3", "1 / 1"))) {
                card.startSyncServer.performClick()
                // The card only asks the context to start the service; once Robolectric records
                // that start, the service is built and run by hand.
                waitFor { shadowOf(app).peekNextStartedService() != null }
                assertEquals("Scanning files: $scan", card.syncStatus.text.toString())
                assertEquals(100, card.syncServerProgress.progress)
                Robolectric.buildService(SyncServerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            }
            assertTrue(cards[0].syncStatus.text.endsWith(":${SyncEngine.MUSIC_PORT}"))
            assertTrue(cards[1].syncStatus.text.endsWith(":${SyncEngine.DOCUMENTS_PORT}"))
            assertEquals(setOf("d.txt"), list(SyncEngine.DOCUMENTS_PORT).keys)
            // The socket stays open while the big file is requested, so the music card shows
            // transfer progress while the documents card's progress line stays hidden.
            Socket("127.0.0.1", SyncEngine.MUSIC_PORT).use {
                it.getOutputStream().write("GET /file?name=big.mp3 HTTP/1.1\r\n\r\n".toByteArray())
                waitFor { cards[0].syncServerProgressText.text.startsWith("big.mp3: ") }
                assertEquals(View.GONE, cards[1].syncServerProgressText.visibility)
            }
            // Closing the socket ends the transfer, and the progress line must hide again before
            // the server is stopped.
            waitFor { cards[0].syncServerProgressText.visibility == View.GONE }
            cards[0].stopSyncServer.performClick()
            assertEquals("Stopped", cards[0].syncStatus.text.toString())
            assertFalse(cards[0].stopSyncServer.isEnabled)
            // The stopped music server refuses connections, while the documents server keeps
            // running.
            assertThrows(ConnectException::class.java) { Socket("127.0.0.1", SyncEngine.MUSIC_PORT) }
            assertTrue(SyncServerService.isRunning(SyncEngine.DOCUMENTS_PORT))
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    /**
     * The client card checks its inputs in order: no address, then no folder. Only with both set
     * does it fetch b.mp3 and c.mp3 and skip a.mp3, which already holds the same text.
     */
    @Test fun clientFetchesWhatItsFolderLacks() {
        val server = dir("a.mp3" to "aaa", "b.mp3" to "bbbb", "c.mp3" to "cc")
        val local = dir("a.mp3" to "aaa")
        serve(server, true)
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { c ->
            c.get().findViewById<TabLayout>(R.id.sync_tabs).getTabAt(1)!!.select()
            waitFor { c.get().findViewById<View>(R.id.client_address) != null }
            val card = ItemSyncCardBinding.bind(c.get().findViewById(R.id.music_sync_card))
            card.runSyncClient.performClick()
            assertEquals("Enter the server's address", card.syncStatus.text.toString())
            c.get().findViewById<EditText>(R.id.client_address).setText("127.0.0.1")
            card.runSyncClient.performClick()
            assertEquals("No folder chosen", card.syncStatus.text.toString())
            prefs.edit().putString(SyncActivity.folderKey(true, false), uri(local)).commit()
            card.runSyncClient.performClick()
            waitFor { card.syncStatus.text.startsWith("Done") }
            assertEquals("Done: 2 downloaded, 1 skipped", card.syncStatus.text.toString())
        }
        for (name in listOf("a.mp3", "b.mp3", "c.mp3")) assertEquals(File(server, name).readText(), File(local, name).readText())
    }

    @Test fun skipsSameNameAndSizeAndInCrcModeSameContent() {
        val server = dir("same.mp3" to "one", "grown.mp3" to "new content", "copy.mp3" to "abc", "new.mp3" to "xyz1")
        serve(server, true)
        // Trace: same.mp3 matches in name and size and is skipped in both modes, and grown.mp3
        // differs in size and is fetched. In crc mode copy.mp3 is skipped because local other.mp3
        // has the same content, and new.mp3 is fetched, giving 2 downloaded and 2 skipped. In
        // filesize mode copy.mp3 is fetched too, giving 3 downloaded and 1 skipped.
        for ((mode, expected) in listOf("crc" to SyncEngine.SyncResult(2, 2), "filesize" to SyncEngine.SyncResult(3, 1))) {
            prefs.edit().putString("cache_mode", mode).commit()
            // Each mode gets a fresh local folder, because the first pass downloads into its
            // folder.
            val local = dir("same.mp3" to "one", "grown.mp3" to "old", "other.mp3" to "abc")
            assertEquals(mode, expected, sync(local))
            assertEquals("new content", File(local, "grown.mp3").readText())
            assertEquals(mode == "filesize", File(local, "copy.mp3").exists())
        }
    }

    @Test fun shortDownloadFailsAndIsRemoved() {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the fake server
        // local.
        val fake = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        thread {
            // Answers two connections, /list and then the file; runCatching absorbs the accept
            // failure if the socket closes first.
            runCatching { repeat(2) { fake.accept().use { s ->
                val reader = s.getInputStream().bufferedReader()
                // The listing promises 9 bytes, but the body is "abc". Its Content-Length of 3 is
                // honest, so only the listed size is broken.
                val body = if ("/list" in reader.readLine()) """[{"name":"x.mp3","size":9,"crc":""}]""" else "abc"
                // Reads the rest of the request head up to the blank line before replying.
                while (!reader.readLine().isNullOrEmpty()) Unit
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.length}\r\nConnection: close\r\n\r\n$body".toByteArray())
            } } }
        }
        val local = dir()
        // The client must fail with the received and expected byte counts, and must delete the
        // partial file.
        fake.use { assertEquals("x.mp3: 3 of 9 bytes", assertThrows(IOException::class.java) { sync(local, fake.localPort) }.message) }
        assertFalse(File(local, "x.mp3").exists())
    }

    /**
     * Trace: the music cache records the CRC of "aaa", and "bbb" keeps the size at 3. The music
     * server therefore still lists the cached CRC, while the documents server, which has no cache
     * entry, computes the CRC of "bbb". Growing the file to 4 bytes makes the music server
     * recompute it. After a rebuild in filesize mode, /list reports an empty crc.
     */
    @Test fun cacheKeepsCrcWhileSizeMatchesPerKind() {
        val folder = dir("a.mp3" to "aaa")
        SyncEngine.buildCache(app, SyncEngine.folder(app, uri(folder))!!, uri(folder), true)
        File(folder, "a.mp3").writeText("bbb")
        serve(folder, true)
        serve(folder, false)
        assertEquals(crc("aaa"), list(SyncEngine.MUSIC_PORT)["a.mp3"])
        assertEquals(crc("bbb"), list(SyncEngine.DOCUMENTS_PORT)["a.mp3"])
        File(folder, "a.mp3").writeText("bbbb")
        assertEquals(crc("bbbb"), list(SyncEngine.MUSIC_PORT)["a.mp3"])
        prefs.edit().putString("cache_mode", "filesize").commit()
        SyncEngine.buildCache(app, SyncEngine.folder(app, uri(folder))!!, uri(folder), true)
        assertEquals("", list(SyncEngine.MUSIC_PORT)["a.mp3"])
    }
}
