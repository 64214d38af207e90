/*
 * Wraps the Material bottom-sheet behavior so that, while locked is true, nested scrolls and
 * flings coming from scrollable content inside the sheet no longer move it. With locked false,
 * every override defers to the parent. The flag is read on each callback, so it can be toggled at
 * any time.
 */
package ch.admin.swisstopo.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V : View>(
    context: Context,
    attrs: AttributeSet?,
) : BottomSheetBehavior<V>(context, attrs) {

    var locked = false

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        // Declining at the start means the coordinator does not route that gesture's later nested
        // pre-scroll and pre-fling calls to this behavior, so a locked sheet stays where it is.
        return if (locked) false else super.onStartNestedScroll(
            coordinatorLayout,
            child,
            directTargetChild,
            target,
            axes,
            type
        )
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
        return if (locked) false else super.onNestedPreFling(
            coordinatorLayout,
            child,
            target,
            velocityX,
            velocityY
        )
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int,
    ) {
        // When locked, consumed is left untouched, so the scrolling child keeps the whole dy for
        // itself.
        if (!locked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    companion object {
        fun <V : View> from(view: V): LockableBottomSheetBehavior<V> {
            val behavior = view.layoutParams
                .let { params -> params as? CoordinatorLayout.LayoutParams }
                ?.behavior
            // The cast throws if the view's params are not CoordinatorLayout params or carry a
            // different behavior. Only the generic type argument goes unchecked at runtime.
            @Suppress("UNCHECKED_CAST")
            return behavior as LockableBottomSheetBehavior<V>
        }
    }
}
