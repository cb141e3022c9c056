/*
 * Drives the browser upload server through the activity's upload card and directly through
 * WebUploadServer, speaking raw HTTP over loopback sockets. The card flow needs a folder picker
 * result and then a manual service start before an address appears; the address text, QR code and
 * clipboard must then agree. The QR code is checked by decoding it bit by bit, including its
 * error-correction syndromes.
 */
package com.zalroria.filesync

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.zalroria.filesync.databinding.ItemWebUploadBinding
import com.zalroria.filesync.sync.SyncServerService
import com.zalroria.filesync.sync.WebUploadServer
import java.io.File
import java.net.ConnectException
import java.net.Socket
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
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
class WebUploadTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun offline() { System.setProperty("filesync.update.url", "http://127.0.0.1:9") }

    @After fun stop() = SyncServerService.stop(app)

    /**
     * Sends the head, a blank line and the body in one write, then reads until the server closes
     * the connection, so the reply holds status, headers and body.
     */
    private fun http(port: Int, head: String, body: String = "") = Socket("127.0.0.1", port).use {
        it.getOutputStream().write("$head\r\n\r\n$body".toByteArray())
        String(it.getInputStream().readBytes())
    }

    /**
     * Content-Length counts characters, which equals the byte count here because every body used
     * is ASCII.
     */
    private fun post(port: Int, query: String, body: String) = http(port, "POST /upload?$query HTTP/1.1\r\nContent-Length: ${body.length}", body)

    @Test fun uploadFromTheServerTab() {
        val folder = tmp.newFolder("inbox")
        Robolectric.buildActivity(SyncActivity::class.java).setup().use { c ->
            val web = ItemWebUploadBinding.bind(c.get().findViewById(R.id.web_upload_card))
            web.startWebUpload.performClick()
            // Starting an upload first asks for a folder through the tree picker; the result is
            // fed back as a file URI.
            val picker = shadowOf(c.get()).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
            shadowOf(c.get()).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(folder)))
            assertEquals("Starting…", web.webUploadStatus.text.toString())
            Robolectric.buildService(SyncServerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            waitFor { web.webUploadAddress.visibility == View.VISIBLE }
            val address = web.webUploadAddress.text.toString()
            assertEquals("inbox", web.webUploadFolder.text.toString())
            assertEquals("Waiting for uploads", web.webUploadStatus.text.toString())
            val qr = (web.webUploadQr.drawable as BitmapDrawable).bitmap
            // Samples one pixel per module on a 10-pixel pitch offset by 45, and the decoded text
            // must equal the address shown.
            assertEquals(address, decodeQr { x, y -> qr.getPixel(x * 10 + 45, y * 10 + 45) == Color.BLACK })
            web.copyWebAddress.performClick()
            assertEquals(address, c.get().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
            val port = Uri.parse(address).port
            assertTrue(http(port, "GET / HTTP/1.1").let { it.startsWith("HTTP/1.1 200") && "/upload?name=" in it })
            // Content-Length says 6, but only "abc" is sent at first, so the server is mid-body
            // when the progress text is checked. "def" then completes the body, and the reply must
            // be 201.
            Socket("127.0.0.1", port).use {
                it.getOutputStream().write("POST /upload?name=a.txt HTTP/1.1\r\nContent-Length: 6\r\n\r\nabc".toByteArray())
                waitFor { web.webUploadProgressText.text.startsWith("Receiving a.txt: ") }
                it.getOutputStream().write("def".toByteArray())
                assertTrue(String(it.getInputStream().readBytes()).startsWith("HTTP/1.1 201"))
            }
            assertEquals("abcdef", File(folder, "a.txt").readText())
            waitFor { web.webUploadStatus.text.toString() == "Received a.txt" && web.webUploadProgress.visibility == View.GONE }
            // Posting the same name and content again is answered with 200 and an X-Sync-Result:
            // skipped header instead of saving a copy.
            assertTrue(post(port, "name=a.txt", "abcdef").let { it.startsWith("HTTP/1.1 200") && "X-Sync-Result: skipped" in it })
            waitFor { web.webUploadStatus.text.toString() == "Skipped a.txt: already in the folder" }
            web.stopWebUpload.performClick()
            waitFor { web.webUploadStatus.text.toString() == "Stopped" }
            assertEquals(View.GONE, web.webUploadQr.visibility)
            assertThrows(ConnectException::class.java) { Socket("127.0.0.1", port) }
        }
    }

    @Test fun uploadRulesForNamesAndDuplicates() {
        val folder = tmp.newFolder()
        WebUploadServer.start(app, Uri.fromFile(folder).toString())
        val port = Uri.parse(WebUploadServer.address).port
        // An empty name, "..", an encoded slash, an encoded question mark, a broken percent escape
        // and a missing name parameter each get 400. A POST without Content-Length gets 411.
        for (query in listOf("name=", "name=..", "name=a%2Fb", "name=a%3Fb", "name=%zz", "file=a.txt")) assertTrue(query, post(port, query, "").startsWith("HTTP/1.1 400"))
        assertTrue(http(port, "POST /upload?name=b.txt HTTP/1.1").startsWith("HTTP/1.1 411"))
        // Trace: the first a.txt is saved. copy.txt is skipped because the same content already
        // exists under another name. "two" clashes with a.txt and is saved as "a (1).txt". A.TXT
        // counts as taken case-insensitively and becomes "A (2).TXT", keeping its own case.
        // README, which has no extension, gets " (1)" appended. substringAfterLast keeps only the
        // reply body.
        val saved = listOf("a.txt" to "one", "copy.txt" to "one", "a.txt" to "two", "A.TXT" to "three!", "README" to "r", "README" to "rr")
            .map { (name, body) -> post(port, "name=$name", body).substringAfterLast("\r\n\r\n") }
        assertEquals(listOf("Received a.txt", "Skipped copy.txt: already in the folder", "Received a (1).txt", "Received A (2).TXT", "Received README", "Received README (1)"), saved)
        assertEquals("two", File(folder, "a (1).txt").readText())
        assertEquals(setOf("a.txt", "a (1).txt", "A (2).TXT", "README", "README (1)"), folder.list()!!.toSet())
    }

    /**
     * "é" is two bytes in UTF-8, so 16 of them fill the 32-byte limit exactly, and 33 one-byte
     * characters must be refused.
     */
    @Test fun qrCodeDecodesUpToItsCapacity() {
        val full = "é".repeat(16)
        val matrix = QrCodeV2.encode(full)
        assertEquals(full, decodeQr { x, y -> matrix[y][x] })
        assertThrows(IllegalArgumentException::class.java) { QrCodeV2.encode("x".repeat(33)) }
    }

    /** Reads a version 2, level L, mask 0 QR code: format bits, zigzag data, Reed-Solomon syndromes, byte mode. */
    private fun decodeQr(dark: (Int, Int) -> Boolean): String {
        // Builds a 15-bit number in which bit i comes from the module that at(i) names.
        fun format(at: (Int) -> Pair<Int, Int>) = (0..14).sumOf { at(it).let { (x, y) -> if (dark(x, y)) 1 shl it else 0 } }
        // Reads the copy beside the top-left finder, stepping over row and column 6. Both copies
        // must hold the same expected value.
        assertEquals(0x77C4, format { if (it < 6) 8 to it else if (it < 8) 8 to it + 1 else if (it == 8) 7 to 8 else 14 - it to 8 })
        assertEquals(0x77C4, format { if (it < 8) 24 - it to 8 else 8 to it + 10 })
        val bits = mutableListOf<Int>()
        // Reads two-column strips from the right edge leftwards. Upward or downward is chosen from
        // right: 24 gives 25 and 2 = 0, so upward, and 22 gives downward.
        var right = 24
        while (right > 0) {
            // Column 6 is the vertical timing pattern, so the strip shifts to 5 and 4. The parity
            // test still alternates correctly: 5 gives downward.
            if (right == 6) right--
            for (v in 0 until 25) for (x in listOf(right, right - 1)) {
                val y = if (((right + 1) and 2) == 0) 24 - v else v
                // Excludes the timing lines, the three finder corners with their separators and
                // format areas, and the 5-by-5 alignment pattern centred at 18,18.
                val function = x == 6 || y == 6 || (x < 9 && (y < 9 || y > 16)) || (x > 16 && y < 9) || (abs(x - 18) < 3 && abs(y - 18) < 3)
                // Mask 0 inverts the modules where x + y is even, so XOR with the mask gives the
                // data bit.
                if (!function) bits += if (dark(x, y) != ((x + y) % 2 == 0)) 1 else 0
            }
            right -= 2
        }
        // 352 bits make the 44 codewords of version 2; the leftover remainder bits are dropped.
        val words = bits.take(352).chunked(8) { it.fold(0) { a, b -> a * 2 + b } }
        // Multiplies in GF(256) by shift and add, reducing by 0x11d whenever doubling passes 255.
        // For example, mul(a, 2) returns the reduced double of a.
        fun mul(a: Int, b: Int): Int = if (b == 0) 0 else (if (b % 2 == 1) a else 0) xor mul(if (a >= 128) (a * 2) xor 0x11d else a * 2, b / 2)
        var root = 1
        // Horner evaluation at 1 and at the next nine powers of 2; each of the ten syndromes must
        // be zero for a codeword block with no detectable error.
        repeat(10) {
            assertTrue(words.fold(0) { s, w -> mul(s, root) xor w } == 0)
            root = mul(root, 2)
        }
        // The top nibble 4 marks byte mode. The 8-bit length spans words 0 and 1: low nibble 1 and
        // high nibble 0 give 16.
        assertEquals(4, words[0] shr 4)
        val length = (words[0] and 15) * 16 + (words[1] shr 4)
        // Each byte straddles two codewords by one nibble, and the bytes are decoded with the
        // platform default charset.
        return String(ByteArray(length) { (((words[it + 1] and 15) shl 4) or (words[it + 2] shr 4)).toByte() })
    }
}
