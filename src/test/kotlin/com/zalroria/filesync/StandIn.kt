package com.zalroria.filesync

import android.content.Context
import com.zalroria.filesync.sync.AccountManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The account API and update feed stand-in, run as a subprocess; the app's base URLs point at it. */
class StandIn(version: String = "1.1.9") : AutoCloseable {
    private val process = ProcessBuilder("python3", "stubs/account_server.py", "--port", "0", "--version", version).start()
    private val lines = LinkedBlockingQueue<String>()
    val url: String

    init {
        val reader = process.inputStream.bufferedReader()
        url = reader.readLine().substringAfter("listening on ")
        Thread { runCatching { reader.forEachLine(lines::add) } }.apply { isDaemon = true }.start()
        System.setProperty("filesync.account.url", url)
        System.setProperty("filesync.update.url", url)
    }

    fun pin(email: String): String =
        generateSequence { lines.poll(15, TimeUnit.SECONDS) }.first { it.startsWith("PIN $email ") }.substringAfterLast(' ')

    /** Signs in through the app's AccountManager with a PIN. */
    fun signIn(context: Context, email: String) {
        val device = AccountManager.generatedDeviceName(context)
        AccountManager.requestPin(context, email, device)
        AccountManager.login(context, email, device, "", pin(email))
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
