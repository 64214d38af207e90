package app.publictransport

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.toSize
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reads and taps the Compose content of a view tree the way a user's tap reaches it (its click action). */
internal object ComposeTaps {

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(view: View): List<SemanticsNode> = roots(view).flatMap { root ->
        root.measureAndLayoutForTest()
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    fun text(node: SemanticsNode): String =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty()

    /** The texts of all nodes shown, one per node. */
    fun texts(view: View): List<String> = nodes(view).map { text(it) }.filter { it.isNotEmpty() }

    /** Where the first node reading [text] is drawn in the window, which fills the screen; null if none is. */
    fun boxOnScreen(view: View, text: String): Rect? = nodes(view).firstOrNull { text(it) == text }?.boundsInWindow

    /** The texts shown cut short: ellipsized, beyond their box or broken inside a word. */
    fun clipped(view: View): List<String> = nodes(view).filter { node ->
        val layouts = mutableListOf<TextLayoutResult>()
        node.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layouts)
        layouts.any { l ->
            val t = l.layoutInput.text.text
            l.didOverflowHeight || (0 until l.lineCount).any { l.isLineEllipsized(it) } ||
                (0 until l.lineCount - 1).map { l.getLineEnd(it) }.any { e -> e in 1 until t.length && t[e - 1].isLetter() && t[e].isLetter() }
        }
    }.map { text(it) }

    /** The texts drawn whole inside [view]'s window. */
    fun onScreen(view: View): List<String> = nodes(view).filter { n ->
        val b = n.boundsInWindow
        !b.isEmpty && b.size == n.size.toSize() && b.right <= view.rootView.width && b.bottom <= view.rootView.height
    }.map { text(it) }

    /** Taps the first clickable node whose text matches; false if there is none. */
    fun tap(view: View, matches: (String) -> Boolean): Boolean {
        val node = nodes(view).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && matches(text(it)) }
            ?: return false
        node.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }

    /** Taps the first clickable node with the role of a button; false if there is none. */
    fun tapButton(view: View): Boolean {
        val node = nodes(view).firstOrNull {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Role) == Role.Button
        } ?: return false
        node.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }

    /** Types [text] into the first text field, as the keyboard hands it over; false if there is none. */
    fun type(view: View, text: String): Boolean {
        val node = nodes(view).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } ?: return false
        node.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(text))
        return true
    }

    /** Drags the [n]th slider thumb on screen to [value], as a finger lets it go there. */
    fun slide(view: View, n: Int, value: Float): Boolean {
        val node = nodes(view).filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }.getOrNull(n) ?: return false
        return node.config[SemanticsActions.SetProgress].action?.invoke(value) == true
    }

    /** Runs the main looper (frames included) until [done] holds, for up to about 10 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(80)
        }
        return false
    }
}
