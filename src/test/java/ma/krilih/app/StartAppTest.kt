/*
 * Launches MainActivity against the stub, prints the texts the home screen shows and saves a
 * screenshot to target/krilih-home.png, with native graphics so drawing produces real pixels. A
 * second test checks that the drawer reaches the videos screen.
 */
package ma.krilih.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity on the stand-in API; prints what the home screen shows and
 * writes target/krilih-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
class StartAppTest : KrilihAppTest() {
    /**
     * Walks the unmerged semantics tree depth-first and collects texts in tree order; a node whose
     * right edge is at or left of zero is skipped together with its whole subtree.
     */
    private fun texts(node: SemanticsNode): List<String> =
        if (node.boundsInRoot.right <= 0f) emptyList() // the closed drawer sits left of the screen
        else node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    @Test
    fun startShowsTheHomeFeed() {
        waitForText("Dacia Logan 2020")
        // The unmerged tree keeps each text on its own node, rather than merged into a clickable
        // parent.
        val shown = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("KRILIH home screen shows:\n" + shown.joinToString("\n") { "  $it" })
        File("target").mkdirs()
        val view = compose.activity.window.decorView
        // Draws the decor view into a bitmap of its size; the layout must already have run, since
        // a zero width or height makes createBitmap throw.
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        File("target/krilih-home.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/krilih-home.png")
        // Only texts collected from on screen count, so a title found solely in the closed drawer
        // would fail this.
        assertTrue(shown.containsAll(listOf("Dacia Logan 2020", "Perceuse Bosch Pro")))
    }

    @Test
    fun drawerReachesAScreen() {
        waitForText("Perceuse Bosch Pro")
        openDrawerItem(string(R.string.krilih_videos))
        // Only the listing that has a video stays once the videos screen shows.
        compose.waitUntil(10_000) { count("Perceuse Bosch Pro") == 0 && count("Dacia Logan 2020") > 0 }
    }

    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size
}
