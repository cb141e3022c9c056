/*
 * Shows one sync tab chosen by an integer argument set in newInstance: server, client, or the
 * Wi-Fi Direct layout for any other value. Each lifecycle step rereads that argument and hands the
 * work to SyncActivity, which binds tab content on creation, refreshes the server or upload card
 * on resume, and unbinds the client upload card when the view is destroyed.
 */
package com.zalroria.filesync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

internal class SyncTabFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val tab = requireArguments().getInt(ARG_TAB, TAB_SERVER)
        val layout = when (tab) {
            TAB_SERVER -> R.layout.fragment_sync_server
            TAB_CLIENT -> R.layout.fragment_sync_client
            else -> R.layout.fragment_wifi_direct
        }
        val root = inflater.inflate(layout, container, false)
        (activity as? SyncActivity)?.bindTabContent(tab, root)
        return root
    }

    override fun onResume() {
        super.onResume()
        val tab = requireArguments().getInt(ARG_TAB, TAB_SERVER)
        if (tab == TAB_SERVER) {
            view?.let { (activity as? SyncActivity)?.refreshServerCardVisibility(it) }
        } else if (requireArguments().getInt(ARG_TAB, TAB_SERVER) == TAB_CLIENT) {
            (activity as? SyncActivity)?.refreshNativeUploadCard()
        }
    }

    override fun onDestroyView() {
        if (requireArguments().getInt(ARG_TAB, TAB_SERVER) == TAB_CLIENT) {
            (activity as? SyncActivity)?.unbindNativeUploadCard()
        }
        super.onDestroyView()
    }

    companion object {
        const val TAB_SERVER: Int = 0
        const val TAB_CLIENT: Int = 1
        const val TAB_WIFI_DIRECT: Int = 2
        private const val ARG_TAB: String = "sync_tab"
        /**
         * Only this factory sets the argument every lifecycle method reads, and requireArguments
         * throws for a fragment built without it.
         */
        fun newInstance(tab: Int): SyncTabFragment =
            SyncTabFragment().apply { arguments = Bundle().apply { putInt(ARG_TAB, tab) } }
    }
}
