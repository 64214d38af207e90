package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests of the app's screens share: running the main looper, waiting, the sheet MainActivity shows, the texts on screen. */
object Screens {

    /** Runs what the main looper has due in the next 20 ms (bounded, so endless redraws don't hang it). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [done] holds, for up to about [tries] tenths of a second; fails with [what] otherwise. */
    fun waitFor(what: String, tries: Int = 100, done: () -> Boolean) {
        for (i in 0 until tries) {
            idle()
            if (done()) return
            Thread.sleep(100)
        }
        assertTrue(what, done())
    }

    /** The sheet in MainActivity's bottom sheet container. */
    fun sheet(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_fragment_container)

    /** The texts a view tree shows, views and Compose content alike. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
