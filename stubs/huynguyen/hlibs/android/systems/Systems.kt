// Stand-in for the hlibs library's Systems helper, which no registry serves: only the member
// that File Sync calls.
package huynguyen.hlibs.android.systems

import android.content.Context

object Systems {
    /** True when no app store installed this app. */
    fun isSideLoad(context: Context): Boolean {
        @Suppress("DEPRECATION")
        val installer = try {
            context.packageManager.getInstallerPackageName(context.packageName)
        } catch (_: Exception) {
            null
        }
        return installer != "com.android.vending"
    }
}
