/*
 * Runs the main sync screen with three tabs: server, client and Wi-Fi Direct. Each tab's fragment
 * hands its inflated view to bindTabContent, which stores the tab's binding and wires its cards;
 * the helpers that reach cards through those bindings skip a tab not yet bound. A server card
 * counts the folder and builds its cache on a worker thread before starting SyncServerService,
 * whose state listener is attached only between onResume and onPause. A client card runs
 * SyncEngine.syncFromServer on a worker thread against the typed address. Wi-Fi Direct broadcasts
 * rewrite the stored server address, and folder picks go through the companion's folderIntent and
 * saveFolder, which SettingsActivity shares.
 */
package com.zalroria.filesync

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.zalroria.filesync.databinding.ActivitySyncBinding
import com.zalroria.filesync.databinding.FragmentSyncClientBinding
import com.zalroria.filesync.databinding.FragmentSyncServerBinding
import com.zalroria.filesync.databinding.FragmentWifiDirectBinding
import com.zalroria.filesync.databinding.ItemSyncCardBinding
import com.zalroria.filesync.sync.LocalNetworkAddress
import com.zalroria.filesync.sync.SyncEngine
import com.zalroria.filesync.sync.SyncServerService
import com.zalroria.filesync.sync.WebUploadServer

class SyncActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySyncBinding
    /**
     * Same store name as the settings screen and SyncEngine use, so folder URIs and address values
     * are shared.
     */
    private val prefs by lazy { getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    /**
     * Each tab binding stays null until bindTabContent receives that tab's view.
     */
    private var serverTab: FragmentSyncServerBinding? = null
    private var clientTab: FragmentSyncClientBinding? = null
    private var wifiTab: FragmentWifiDirectBinding? = null
    private lateinit var webUpload: WebUploadCardController
    private val nativeUpload = NativeUploadCardController(this)
    /**
     * Which folder key the open picker is for; saved in onSaveInstanceState so it survives
     * recreation.
     */
    private var pendingFolderKey: String? = null
    private var updateAvailable = false
    /**
     * True while showAddress writes the field, so the text watcher does not save that text back as
     * a user edit.
     */
    private var settingAddress = false
    /**
     * Service callbacks may arrive on other threads, so the refresh is posted to the main thread.
     */
    private val stateListener: () -> Unit = { runOnUiThread { refreshStatus(); webUpload.refresh() } }
    /**
     * The nullable cast lets a device without Wi-Fi Direct yield null; withP2p checks for it.
     */
    private val p2p by lazy { getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager? }
    /**
     * Created on first use with the main looper, so manager callbacks run on the UI thread; null
     * when there is no manager.
     */
    private val channel by lazy { p2p?.initialize(this, mainLooper, null) }

    private val folderPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val key = pendingFolderKey ?: return@registerForActivityResult
        pendingFolderKey = null
        val saved = saveFolder(this, key, result.resultCode, result.data)
        // The web upload card learns whether a folder was actually saved, which is false for a
        // cancelled pick.
        if (key == WebUploadServer.FOLDER_KEY) webUpload.folderSelectionFinished(saved)
        showFolders()
    }

    private val p2pReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A changed peer list triggers a connection to its first device; discovery itself is
            // started by the Connect button.
            if (intent.action == WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION) {
                connectToFirstPeer()
                return
            }
            @Suppress("DEPRECATION")
            val info = intent.getParcelableExtra<WifiP2pInfo>(WifiP2pManager.EXTRA_WIFI_P2P_INFO) ?: return
            LocalNetworkAddress.wifiDirectActive = info.groupFormed
            val state = addressState()
            // Three cases. As a group client, the owner's host address goes to
            // DirectServerAddress.connected, along with whether the user is typing in the address
            // field. With no group, the state gets the device's current IPv4. As group owner, the
            // state is kept unchanged.
            val next = if (info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null) {
                DirectServerAddress.connected(state, info.groupOwnerAddress.hostAddress.orEmpty(), clientTab?.clientAddress?.hasFocus() == true)
            } else if (!info.groupFormed) {
                DirectServerAddress.disconnected(state, LocalNetworkAddress.currentIpv4())
            } else state
            // Saved before showAddress, which reads the address back from the preferences.
            saveAddressState(next)
            showAddress()
            wifiStatus(
                when {
                    !info.groupFormed -> text("Not connected", "Chưa kết nối")
                    info.isGroupOwner -> text("Group started: this device serves", "Đã tạo nhóm: thiết bị này là máy chủ")
                    else -> text("Connected to ${info.groupOwnerAddress?.hostAddress}", "Đã kết nối tới ${info.groupOwnerAddress?.hostAddress}")
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySyncBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pendingFolderKey = savedInstanceState?.getString(STATE_FOLDER_KEY)
        webUpload = WebUploadCardController(this, WebUploadChooseFolder(this), WebUploadRefreshStatus(this))
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title = getString(R.string.app_name)
        findViewById<View>(R.id.nav_menu).setOnClickListener { showMenu(it) }

        // Defaults to the server tab on a fresh start.
        val selected = savedInstanceState?.getInt(STATE_TAB) ?: SyncTabFragment.TAB_SERVER
        // Tabs are added before the listener, so selecting the initial tab here starts no
        // transaction. The transaction below covers a fresh start, and the fragment manager
        // restores the fragment after recreation.
        listOf(getString(R.string.tab_server), getString(R.string.tab_client), "Wi-Fi Direct").forEachIndexed { index, title ->
            binding.syncTabs.addTab(binding.syncTabs.newTab().setText(title), index == selected)
        }
        binding.syncTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.sync_tab_container, SyncTabFragment.newInstance(tab.position))
                    .commit()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.sync_tab_container, SyncTabFragment.newInstance(selected))
                .commit()
        }
        // Only records whether an update exists; showMenu reads it each time the menu opens.
        AppUpdateManager.check(this, false) { updateAvailable = it.available }
        // Not exported, so other apps cannot send to it while the system's Wi-Fi Direct broadcasts
        // still arrive; onDestroy unregisters it.
        ContextCompat.registerReceiver(
            this,
            p2pReceiver,
            IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).apply { addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION) },
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onDestroy() {
        unregisterReceiver(p2pReceiver)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back as STATE_TAB in onCreate to reselect the same tab.
        outState.putInt(STATE_TAB, binding.syncTabs.selectedTabPosition)
        outState.putString(STATE_FOLDER_KEY, pendingFolderKey)
    }

    override fun onResume() {
        super.onResume()
        // Listens only while visible; onPause removes the same lambda instance, which is why it is
        // held in a field.
        SyncServerService.addStateListener(stateListener)
        webUpload.onResume()
        refreshStatus()
    }

    override fun onPause() {
        SyncServerService.removeStateListener(stateListener)
        webUpload.onPause()
        super.onPause()
    }

    /**
     * Returns the first string when AppPreferences reports English, else the second; used for
     * texts that have no string resource.
     */
    private fun text(english: String, vietnamese: String) = if (AppPreferences.isEnglish(this)) english else vietnamese

    private fun showMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.navigation_menu, popup.menu)
        // The update item shows only after AppUpdateManager.check has reported an available
        // update.
        popup.menu.findItem(R.id.nav_update).isVisible = updateAvailable
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.nav_help -> startActivity(Intent(this, HelpActivity::class.java))
                R.id.nav_information -> startActivity(Intent(this, InformationActivity::class.java))
                R.id.nav_profile -> startActivity(Intent(this, ProfileActivity::class.java))
                R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))
                R.id.nav_update -> AppUpdateManager.openDownloadPage(this)
                R.id.nav_language -> chooseLanguage()
            }
            true
        }
        popup.show()
    }

    private fun chooseLanguage() {
        val values = resources.getStringArray(R.array.settings_language_values)
        // indexOf gives -1 when the stored language is not among the values, which leaves no item
        // checked; choosing an item dismisses the dialog and stores that value.
        AlertDialog.Builder(this)
            .setTitle(R.string.menu_language)
            .setSingleChoiceItems(R.array.settings_language_entries, values.indexOf(AppPreferences.language(this))) { dialog, which ->
                dialog.dismiss()
                AppPreferences.setLanguage(this, values[which])
            }
            .show()
    }

    /**
     * Called with each tab's inflated root view; stores the binding so other methods can reach its
     * cards, wires the tab, then fills in the folder texts.
     */
    fun bindTabContent(tab: Int, root: View) {
        when (tab) {
            SyncTabFragment.TAB_SERVER -> {
                // serverTab must be set before bindSyncCards, whose card lookup asserts non-null.
                val server = FragmentSyncServerBinding.bind(root).also { serverTab = it }
                bindSyncCards(server = true)
                webUpload.bind(server.webUploadCard.root)
                refreshServerCardVisibility(root)
                refreshStatus()
            }
            SyncTabFragment.TAB_CLIENT -> {
                val client = FragmentSyncClientBinding.bind(root).also { clientTab = it }
                bindSyncCards(server = false)
                showAddress()
                // Every edit the user makes is saved at once as the current address, trimmed; text
                // written by showAddress is skipped.
                client.clientAddress.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        if (!settingAddress) saveAddressState(addressState().copy(current = s.toString().trim()))
                    }
                })
                nativeUpload.bind(client.nativeUploadCard.root)
            }
            else -> {
                val wifi = FragmentWifiDirectBinding.bind(root).also { wifiTab = it }
                wifi.startWifiDirect.setOnClickListener {
                    // createGroup makes this device the group owner; wifiDirectActive is set only
                    // after the framework reports success.
                    withP2p { manager, channel -> manager.createGroup(channel, p2pAction(text("Group started: this device serves", "Đã tạo nhóm: thiết bị này là máy chủ")) { LocalNetworkAddress.wifiDirectActive = true }) }
                }
                wifi.connectWifiDirect.setOnClickListener {
                    // Only starts discovery; the peers-changed broadcast then calls
                    // connectToFirstPeer.
                    withP2p { manager, channel -> manager.discoverPeers(channel, p2pAction(text("Looking for devices…", "Đang tìm thiết bị…"))) }
                }
                wifi.disconnectWifiDirect.setOnClickListener {
                    withP2p { manager, channel -> manager.removeGroup(channel, p2pAction(text("Disconnected", "Đã ngắt kết nối")) { LocalNetworkAddress.wifiDirectActive = false }) }
                }
            }
        }
        // Runs for every tab; showFolders skips cards that are not bound.
        showFolders()
    }

    /** The music or documents card of the server or client tab, once that tab is bound. */
    private fun card(music: Boolean, server: Boolean): ItemSyncCardBinding? =
        if (server) serverTab?.let { if (music) it.musicSyncCard else it.documentsSyncCard }
        else clientTab?.let { if (music) it.musicSyncCard else it.documentsSyncCard }

    /**
     * Gives both cards of the tab a title and a folder key, e.g. music on the client tab uses
     * "music_client_folder". Server cards hide the client run button, and client cards hide the
     * server actions.
     */
    private fun bindSyncCards(server: Boolean) {
        for (music in listOf(true, false)) {
            val card = card(music, server)!!
            card.syncCardTitle.setText(
                if (server) (if (music) R.string.settings_music_server else R.string.settings_documents_server)
                else if (music) R.string.settings_music_client else R.string.settings_documents_client
            )
            card.chooseSyncFolder.setOnClickListener { chooseFolder(folderKey(music, server)) }
            if (server) {
                card.runSyncClient.visibility = View.GONE
                card.startSyncServer.setOnClickListener { startServer(music) }
                // Stopping goes by port, so the music and documents servers stop independently.
                card.stopSyncServer.setOnClickListener { SyncServerService.stop(this, SyncEngine.port(music)) }
            } else {
                card.serverActions.visibility = View.GONE
                card.runSyncClient.setOnClickListener { startClientSync(music) }
            }
        }
    }

    /**
     * Falls back to a detached TextView, so worker threads can report to a card whose tab is not
     * bound; that text is simply lost.
     */
    fun statusView(music: Boolean, server: Boolean): TextView = card(music, server)?.syncStatus ?: TextView(this)

    /**
     * Shows the bar with the given percent, and does nothing if the server tab is not bound.
     */
    fun setServerScan(music: Boolean, percent: Int) {
        val card = card(music, true) ?: return
        card.syncServerProgress.visibility = View.VISIBLE
        card.syncServerProgress.progress = percent
    }

    fun refreshServerCardVisibility(view: View) {
        // Binds the given view afresh instead of using serverTab, so it works on whichever server
        // view is passed in.
        val server = FragmentSyncServerBinding.bind(view)
        val music = AppPreferences.isServerEnabled(this, true)
        val documents = AppPreferences.isServerEnabled(this, false)
        server.musicSyncCard.root.visibility = if (music) View.VISIBLE else View.GONE
        server.documentsSyncCard.root.visibility = if (documents) View.VISIBLE else View.GONE
        // The hint shows only when both servers are disabled.
        server.serversDisabledHint.visibility = if (!music && !documents) View.VISIBLE else View.GONE
    }

    fun refreshStatus() {
        for (music in listOf(true, false)) {
            // Both cards come from serverTab, so a missing music card means the documents card is
            // missing too and the loop can end.
            val card = card(music, true) ?: return
            val port = SyncEngine.port(music)
            val running = SyncServerService.isRunning(port)
            card.startSyncServer.isEnabled = !running
            card.stopSyncServer.isEnabled = running
            val progress = SyncServerService.progress(port)
            card.syncServerProgress.visibility = if (progress != null) View.VISIBLE else View.GONE
            card.syncServerProgressText.visibility = if (progress != null) View.VISIBLE else View.GONE
            if (progress != null) {
                // Percent of the current transfer, e.g. 512 of 2048 bytes gives 25; a total of 0
                // counts as 100 so an empty file does not divide by zero.
                val percent = if (progress.total > 0) (progress.transferred * 100 / progress.total).toInt() else 100
                card.syncServerProgress.progress = percent
                card.syncServerProgressText.text = "${progress.name}: $percent%"
            }
            if (running) {
                // Falls back to the loopback address when no IPv4 address is found.
                card.syncStatus.text = text("Running at ", "Đang chạy tại ") + "${LocalNetworkAddress.currentIpv4() ?: "127.0.0.1"}:$port"
            } else if (card.syncStatus.text.startsWith(text("Running at ", "Đang chạy tại "))) {
                card.syncStatus.text = text("Stopped", "Đã dừng")
            }
        }
    }

    private fun showFolders() {
        for (server in listOf(true, false)) for (music in listOf(true, false)) {
            val status = card(music, server)?.syncStatus ?: continue
            // Replaces only empty texts or texts this method wrote, marked by FOLDER_TAG.
            // startServer and startClientSync clear the tag so their messages are kept.
            if (status.text.isEmpty() || status.tag == FOLDER_TAG) {
                status.text = SyncEngine.folder(this, prefs.getString(folderKey(music, server), null))?.name ?: getString(R.string.settings_no_folder)
                status.tag = FOLDER_TAG
            }
        }
        // The web upload card shows its own folder, so it refreshes together with the others.
        webUpload.refresh()
    }

    fun chooseFolder(key: String) {
        pendingFolderKey = key
        folderPicker.launch(folderIntent(this, key))
    }

    private fun startServer(music: Boolean) {
        val uri = prefs.getString(folderKey(music, true), null)
        val folder = SyncEngine.folder(this, uri)
        if (uri == null || folder == null) {
            statusView(music, true).setText(R.string.settings_no_folder)
            return
        }
        statusView(music, true).tag = null
        // Counting and the cache build read the whole folder, so they run on a worker thread. The
        // foreground service is started afterwards on the main thread, so the server lists from
        // the fresh cache.
        Thread {
            SyncEngine.countFiles(folder, StartServerDiskCount(this, music))
            SyncEngine.buildCache(this, folder, uri, music, BuildCacheCountProgress(this, music))
            runOnUiThread {
                ContextCompat.startForegroundService(
                    this,
                    Intent(this, SyncServerService::class.java)
                        .putExtra(SyncServerService.EXTRA_FOLDER, uri)
                        .putExtra(SyncServerService.EXTRA_MUSIC, music),
                )
            }
        }.start()
    }

    private fun startClientSync(music: Boolean) {
        val status = statusView(music, false)
        status.tag = null
        // The address is read here on the main thread, before any worker starts.
        val address = clientTab?.clientAddress?.text?.toString()?.trim().orEmpty()
        val uri = prefs.getString(folderKey(music, false), null)
        val folder = SyncEngine.folder(this, uri)
        // The address check comes first, so an empty address is reported even when no folder is
        // chosen either.
        if (address.isEmpty()) {
            status.text = text("Enter the server's address", "Nhập địa chỉ máy chủ")
            return
        }
        if (uri == null || folder == null) {
            status.setText(R.string.settings_no_folder)
            return
        }
        val base = "http://$address:${SyncEngine.port(music)}"
        // Counting and syncing touch disk and network, so they stay off the main thread.
        Thread {
            SyncEngine.countFiles(folder, StartClientLocalCount(this, music))
            StartClientBuildCache(this, folder, uri, music, base).invoke()
        }.start()
    }

    /** Runs the client sync on the calling thread and reports on the client card. */
    fun runSync(uri: String, music: Boolean, base: String) {
        // Success and failure both end in one message posted at the end; during the sync, progress
        // is posted before each file.
        val message = try {
            val result = SyncEngine.syncFromServer(this, uri, music, base) { done, total, name ->
                runOnUiThread { statusView(music, false).text = text("Syncing $done / $total: $name", "Đang đồng bộ $done / $total: $name") }
            }
            text(
                "Done: ${result.downloaded} downloaded, ${result.skipped} skipped",
                "Xong: đã tải ${result.downloaded}, bỏ qua ${result.skipped}",
            )
        } catch (error: Exception) {
            // An exception without a message shows its class name instead.
            text("Sync failed: ", "Đồng bộ thất bại: ") + (error.message ?: error.javaClass.simpleName)
        }
        runOnUiThread { statusView(music, false).text = message }
    }

    fun refreshNativeUploadCard() = nativeUpload.refresh()

    fun unbindNativeUploadCard() = nativeUpload.unbind()

    /**
     * Reads the five address values in the constructor's order; missing strings are null and the
     * migration flag defaults to false.
     */
    private fun addressState() = DirectServerAddressState(
        prefs.getString(ADDRESS_CURRENT, null),
        prefs.getString(ADDRESS_AUTOMATIC, null),
        prefs.getString(ADDRESS_PREVIOUS, null),
        prefs.getBoolean(ADDRESS_MIGRATED, false),
        prefs.getString(ADDRESS_LEGACY, null),
    )

    /**
     * apply writes in the background but updates the in-memory values at once, so an immediate
     * addressState sees the new state.
     */
    private fun saveAddressState(state: DirectServerAddressState) {
        prefs.edit()
            .putString(ADDRESS_CURRENT, state.current)
            .putString(ADDRESS_AUTOMATIC, state.automatic)
            .putString(ADDRESS_PREVIOUS, state.previous)
            .putBoolean(ADDRESS_MIGRATED, state.migrationComplete)
            .putString(ADDRESS_LEGACY, state.legacyBackup)
            .apply()
    }

    private fun showAddress() {
        val field = clientTab?.clientAddress ?: return
        val current = addressState().current.orEmpty()
        // An equal field is left alone so the cursor does not jump while the user types.
        if (field.text.toString() == current) return
        settingAddress = true
        field.setText(current)
        settingAddress = false
    }

    private fun wifiStatus(message: String) {
        wifiTab?.wifiStatus?.text = message
    }

    private fun withP2p(action: (WifiP2pManager, WifiP2pManager.Channel) -> Unit) {
        // Android 13 and later gate Wi-Fi Direct behind the nearby devices permission, and older
        // versions behind fine location.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.NEARBY_WIFI_DEVICES else Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The action is dropped after asking, so the user taps again once permission is
            // granted.
            ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
            return
        }
        val manager = p2p
        val channel = channel
        if (manager == null || channel == null) {
            wifiStatus(text("Wi-Fi Direct is not available", "Không có Wi-Fi Direct"))
            return
        }
        try {
            // The framework can still throw SecurityException, e.g. when permission was revoked;
            // its message goes to the status line.
            action(manager, channel)
        } catch (error: SecurityException) {
            wifiStatus(error.message.orEmpty())
        }
    }

    /**
     * after runs before the status message; onFailure shows the framework's numeric reason code.
     */
    private fun p2pAction(done: String, after: () -> Unit = {}) = object : WifiP2pManager.ActionListener {
        override fun onSuccess() {
            after()
            wifiStatus(done)
        }
        override fun onFailure(reason: Int) = wifiStatus(text("Wi-Fi Direct failed: $reason", "Wi-Fi Direct lỗi: $reason"))
    }

    /**
     * Connects to the first device in the current peer list and returns when the list is empty;
     * each peers-changed broadcast starts this again.
     */
    @Suppress("MissingPermission")
    private fun connectToFirstPeer() = withP2p { manager, channel ->
        manager.requestPeers(channel) { peers ->
            val device = peers?.deviceList?.firstOrNull() ?: return@requestPeers
            manager.connect(channel, WifiP2pConfig().apply { deviceAddress = device.deviceAddress }, p2pAction(text("Connecting to ${device.deviceName}…", "Đang kết nối tới ${device.deviceName}…")))
        }
    }

    companion object {
        private const val PREFS = "file_sync_preferences"
        private const val STATE_TAB = "sync_tab"
        private const val STATE_FOLDER_KEY = "pending_folder_key"
        private const val FOLDER_TAG = "folder"
        private const val ADDRESS_CURRENT = "server_address"
        private const val ADDRESS_AUTOMATIC = "server_address_automatic"
        private const val ADDRESS_PREVIOUS = "server_address_previous"
        private const val ADDRESS_MIGRATED = "server_address_migrated"
        private const val ADDRESS_LEGACY = "server_address_legacy"

        /**
         * Gives e.g. "documents_server_folder" for music=false, server=true; SettingsActivity
         * builds its folder keys with this too.
         */
        fun folderKey(music: Boolean, server: Boolean) =
            (if (music) "music" else "documents") + (if (server) "_server_folder" else "_client_folder")

        /** The folder picker: the system's tree picker, or the legacy picker below Android 5. */
        fun folderIntent(context: Context, key: String): Intent =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The legacy picker opens at the folder already stored under key, and whether key
                // starts with "music" tells it the folder kind.
                LegacyFolderPicker.intent(context, context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null), key.startsWith("music"))
            } else {
                // Read, write and persistable grants are requested so saveFolder can keep access
                // to the tree after the app restarts.
                Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION,
                )
            }

        /** Keeps the picked folder's grant and stores its URI under key; false when none was picked. */
        fun saveFolder(context: Context, key: String, resultCode: Int, data: Intent?): Boolean {
            // A cancelled pick or one with no result intent stores nothing.
            if (resultCode != Activity.RESULT_OK || data == null) return false
            // Below Android 5 the legacy picker's result is read through LegacyFolderPicker;
            // otherwise the tree URI is the intent's data.
            val uri: Uri = (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) LegacyFolderPicker.writableFolder(data) else data.data)
                ?: return false
            DocumentPermissions.persist(context, data, uri)
            // Stored as a string so SyncEngine.folder can parse it back into a file: or tree
            // folder.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, uri.toString()).apply()
            return true
        }
    }
}
