/*
 * The app's start under Robolectric (see the README): loads a device file into the stand-in
 * device, starts the real MainActivity, prints what its screen shows from top to bottom and saves
 * a PNG of it, drawn in Robolectric's native graphics mode. Named so that the normal test run
 * leaves it out; another device file is given with -Ddevice=PATH.
 */
package de.welranex.berechtigungen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The view and every view inside it, in layout order. */
fun View.all(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/** What a person sees on the views, one line a view, hidden views left out. */
fun screenLines(root: View): List<String> = root.all().filter { it.isShown }.mapNotNull { v ->
    when (v) {
        is Switch -> "[${if (v.isChecked) "an" else "aus"}] ${v.text}"
        is Button -> "<${v.text}>"
        is EditText -> if (v.text.isEmpty()) "Eingabe: ${v.hint}" else "Eingabe: ${v.text}"
        is TextView -> v.text.toString()
        else -> null
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val device = File(System.getProperty("device") ?: "stubs/device.txt")
        loadDevice(RuntimeEnvironment.getApplication(), device.readLines())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = activity.window.decorView.all().filterIsInstance<ScrollView>().first().getChildAt(0)
        println("== ${activity.title} (Gerät: ${device.path}) ==")
        screenLines(page).forEach(::println)

        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        page.draw(canvas)
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Bildschirm als PNG: $png")
    }
}
