package ch.admin.swisstopo.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout
import ch.admin.swisstopo.R

/**
 * A layout that pads the edges selected in [insetEdges] by the system window insets
 * and passes the remaining insets on to its children.
 */
class WindowInsetsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Bit mask of the padded edges: 1 left, 2 top, 4 right, 8 bottom. */
    var insetEdges = 0

    init {
        val theme: Resources.Theme = context.theme
        theme.obtainStyledAttributes(attrs, R.styleable.WindowInsetsLayout, 0, 0).apply {
            // Without the attribute no edge is padded.
            insetEdges = getInteger(R.styleable.WindowInsetsLayout_insetEdges, 0)
            recycle()
        }
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Example: mask 8 with a 48 px bottom inset pads the bottom by 48 and leaves the other
        // edges at 0.
        val padding = Rect(
            if (insetEdges and 1 != 0) insets.systemWindowInsetLeft else 0,
            if (insetEdges and 2 != 0) insets.systemWindowInsetTop else 0,
            if (insetEdges and 4 != 0) insets.systemWindowInsetRight else 0,
            if (insetEdges and 8 != 0) insets.systemWindowInsetBottom else 0,
        )
        setPadding(padding.left, padding.top, padding.right, padding.bottom)
        return when (insetEdges) {
            // Mask 15 covers all four edges, so no insets remain to pass on to the children.
            15 -> insets.consumeSystemWindowInsets()
            else -> {
                // Children receive only what was not used as padding, e.g. with mask 8 their
                // bottom inset becomes 0 while left, top and right stay whole.
                val adapterInsets = insets.replaceSystemWindowInsets(Rect(
                    insets.systemWindowInsetLeft - padding.left,
                    insets.systemWindowInsetTop - padding.top,
                    insets.systemWindowInsetRight - padding.right,
                    insets.systemWindowInsetBottom - padding.bottom)
                )
                // ViewGroup.dispatchApplyWindowInsets hands the returned insets on to every child.
                adapterInsets
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Padding comes only from insets, so they are requested again once attached.
        requestApplyInsets()
    }

    fun setInsets(insetEdges: Int) {
        this.insetEdges = insetEdges
        // Requesting insets again makes the new mask take effect without waiting for the next
        // inset change.
        requestApplyInsets()
    }

    companion object {
        const val DEFAULT_EDGES = 8 // bottom edge
    }

}
