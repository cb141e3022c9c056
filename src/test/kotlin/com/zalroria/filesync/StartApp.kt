/*
 * Renders the launched activity to an image file instead of asserting anything. The sync toggles
 * are committed before the activity is built so that setup reads them, and the main looper is
 * drained before drawing so that work posted during setup appears in the picture.
 */
package com.zalroria.filesync

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric: App, then SyncActivity with both sync servers turned on,
 * drawn to target/sync-activity.png. Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        // commit() writes synchronously, unlike apply(), so both flags are stored before the next
        // line builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("file_sync_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("music_sync_enabled", true).putBoolean("documents_sync_enabled", true).commit()
        val activity = Robolectric.buildActivity(SyncActivity::class.java).setup().get()
        // An always-true condition makes waitFor idle the main looper exactly once before the
        // decor view is drawn at its measured size.
        waitFor { true }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/sync-activity.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/sync-activity.png")
    }
}
