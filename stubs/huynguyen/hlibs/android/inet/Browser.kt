// Stand-in for the hlibs library's Browser helper, which no registry serves: only the member
// that File Sync calls.
package huynguyen.hlibs.android.inet

import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {
    /** Opens the link in the app that handles it, usually the browser. */
    fun openLink(context: Context, url: String) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
