/*
 * Inflates each file in src/main/res/layout with AppTheme inside an AppCompatActivity, keeps one
 * line per layout that fails, and asserts the list is empty, so every broken layout is reported in
 * one run.
 */
package com.telrirex.uuspeed

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of src/main/res/layout inflates, custom views and all, with the app's theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun everyLayoutInflates() {
        // The theme is set before setup creates the activity, so the inflated views resolve the
        // app's theme attributes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val files = File(System.getProperty("basedir"), "src/main/res/layout").listFiles()!!.sorted() // surefire sets basedir
        val failures = files.mapNotNull { file ->
            val name = file.name.substringBefore('.')
            try {
                val id = R.layout::class.java.getField(name).getInt(null)
                // a <merge> layout needs its parent
                LayoutInflater.from(activity).inflate(id, FrameLayout(activity), file.readText().contains("<merge"))
                null
            } catch (e: Throwable) {
                "$name: ${generateSequence(e) { it.cause }.last()}"
            }
        }
        // Without this check, an empty directory would pass.
        assertTrue(files.isNotEmpty())
        assertEquals("", failures.joinToString("\n"))
    }
}
