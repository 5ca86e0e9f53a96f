/*
 * Runs the app once instead of testing it: it starts the in-memory ContentServer, launches
 * LaunchActivity under Robolectric on a 411×891 dp screen, and waits until the feed shows items.
 * It then prints the visible texts and saves a PNG of the window.
 */
package gartavio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ContentServer
import java.io.File

/**
 * The app's start command (`mvn -B test -Dtest=StartApp`), not a test: starts the content server's
 * stand-in on loopback, launches the launcher in Robolectric, prints the texts on screen and saves
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        // The server must start before the activity is built, because start() sets
        // ServerSettings.baseUrl to the server's loopback address.
        val server = ContentServer()
        println("Content server stand-in at " + server.start())
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = controller.get()
        awaitMain { activity.feed?.getVisibleItems()?.isNotEmpty() == true }
        val root = activity.window.decorView
        println("Screen:")
        printTexts(root, "  ")
        // The bitmap takes the decor view's laid-out size, and the native graphics mode makes
        // draw() paint real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        controller.pause().stop().destroy()
        server.stop()
    }

    private fun printTexts(view: View, indent: String) {
        // isShown is false when this view or any of its ancestors is hidden, so a hidden subtree
        // prints nothing.
        if (!view.isShown) return
        // A TextView's non-empty text wins; otherwise any view with a content description prints
        // that description.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() } ?: view.contentDescription
        if (text != null) println(indent + text)
        // Children keep the same indent, so the output is a flat list in child order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
