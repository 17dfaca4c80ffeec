package com.renronor.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone does, under Robolectric: the manifest's launcher intent, then (with
 * -Dopen=/path/file) that file through a VIEW intent. Each screen is saved as a PNG under target/.
 * Not part of the test run: mvn -q test -Dtest=AppStart [-Dopen=/path/file.txt]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        snap(launch, "start-main.png")
        System.getProperty("open")?.takeIf { it.isNotBlank() }?.let { path ->
            // As another app opens a file: its Uri and a type.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.'))
            val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), type ?: "application/octet-stream")
            snap(view.setPackage(context.packageName), "start-viewer.png")
        }
    }

    private fun snap(intent: Intent, name: String) {
        val component = intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent.setComponent(component)).setup().get()
        // Background work (scans, indexing, page loads) posts back to the main looper.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File("target", name)
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
