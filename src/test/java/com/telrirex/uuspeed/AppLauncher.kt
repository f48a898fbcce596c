package com.telrirex.uuspeed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Not a test (surefire's default includes skip it): starts the app's launcher Activity the way a
 * launcher would and prints the view tree. With -Dlaunch.screenshot=FILE.png and
 * -Drobolectric.graphicsMode=NATIVE it also renders the window into a PNG (NATIVE needs the
 * native runtime of nativeruntime-dist-compat: linux x86_64, macOS, Windows; not linux aarch64).
 *   mvn test -Dtest=AppLauncher
 *   mvn test -Dtest=AppLauncher -Drobolectric.graphicsMode=NATIVE -Dlaunch.screenshot=target/launch.png
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(main, PackageManager.MATCH_ALL).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, main.setClassName(context, info.name)).setup().visible().get()

        println("=== ${info.name} (label: ${activity.title}) ===")
        dump(activity.window.decorView, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // A dialog the launcher opened (the privacy dialog) is a window of its own.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        if (dialog != null) {
            println("=== dialog window ===")
            dump(dialog, 0)
        }

        val out = System.getProperty("launch.screenshot") ?: return
        check(GraphicsMode.Mode.NATIVE.name == System.getProperty("robolectric.graphicsMode")) {
            "a screenshot needs -Drobolectric.graphicsMode=NATIVE (LEGACY graphics draw nothing)"
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null) { // drawn centred over the screen, as the window manager places it
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // surefire runs in the build directory: a relative path is taken from the project's directory
        val file = File(out).let { if (it.isAbsolute) it else File(System.getProperty("basedir"), out) }
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot ${root.width}x${root.height} written to $file ===")
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text + " [${view.left},${view.top} ${view.width}x${view.height}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
