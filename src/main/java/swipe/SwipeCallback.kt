/*
 * ItemTouchHelper callback that lets rows swipe sideways but never be dragged. While a row is
 * swiped, only its foreground view moves, and a left or right action view beneath it shows
 * depending on direction. Rows can mark a side's action as persistent. onSelectedChanged records
 * those flags when a swipe starts, and onChildDrawOver records the current direction.
 * getSwipeThreshold and getSwipeEscapeVelocity read both values to make completing that swipe
 * unreachable. If such a swipe still completes, onSwiped rebinds the row instead of notifying the
 * listener.
 */
package swipe

import android.graphics.Canvas
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Passing 0 for both drag and default swipe directions disables dragging; each row's swipe
 * directions come from getSwipeDirs instead.
 */
class SwipeCallback(
    private val onSwipeListener: OnSwipeListener,
    private val recyclerView: RecyclerView,
) : ItemTouchHelper.SimpleCallback(0, 0) {

    interface SwipeViewHolder {
        fun getForegroundView(): View
        fun isLeftSwipeable(): Boolean
        fun isRightSwipeable(): Boolean

        fun getLeftActionView(): View? = null
        fun getRightActionView(): View? = null

        fun isLeftActionPersistent(): Boolean = false
        fun isRightActionPersistent(): Boolean = false
    }

    /**
     * Captured from the selected row in onSelectedChanged and reset to false when the selection
     * clears.
     */
    private var leftActionPersistent = false
    private var rightActionPersistent = false
    /**
     * Sign of the latest dX drawn, or null when dX is 0.
     */
    private var lastSwipeDirection: Int? = null

    /**
     * Rows that are not SwipeViewHolder get 0 and cannot be swiped; a row swipeable only to the
     * left yields START alone.
     */
    override fun getSwipeDirs(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) = if (viewHolder !is SwipeViewHolder) {
        0
    } else {
        val swipeLeftFlag = if (viewHolder.isLeftSwipeable()) {
            ItemTouchHelper.START
        } else {
            0
        }
        val swipeRightFlag = if (viewHolder.isRightSwipeable()) {
            ItemTouchHelper.END
        } else {
            0
        }
        swipeLeftFlag or swipeRightFlag
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    /**
     * Direction START is checked against the left flag and END against the right flag, mirroring
     * getSwipeDirs.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        when (direction) {
            ItemTouchHelper.START -> {
                if (!leftActionPersistent) {
                    onSwipeListener.onSwipedStart(position)
                } else {
                    // Rebinding the item returns the row to its resting position instead of
                    // reporting the swipe.
                    recyclerView.adapter?.notifyItemChanged(viewHolder.adapterPosition)
                }
            }
            ItemTouchHelper.END -> {
                if (!rightActionPersistent) {
                    onSwipeListener.onSwipedEnd(position)
                } else {
                    recyclerView.adapter?.notifyItemChanged(viewHolder.adapterPosition)
                }
            }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Only the foreground view was translated during the swipe, so only it is reset here.
        val foregroundView = (viewHolder as SwipeViewHolder).getForegroundView()
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView)
    }

    /**
     * Called with a null holder when the gesture ends, which clears both persistence flags.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder != null && viewHolder is SwipeViewHolder) {
            val foregroundView = viewHolder.getForegroundView()
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView)
            leftActionPersistent = viewHolder.isLeftActionPersistent()
            rightActionPersistent = viewHolder.isRightActionPersistent()
        } else {
            leftActionPersistent = false
            rightActionPersistent = false
        }
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // For example, dX of -40 records START and dX of 0 records null.
        lastSwipeDirection = when {
            dX < 0 -> ItemTouchHelper.START
            dX > 0 -> ItemTouchHelper.END
            else -> null
        }
        // Smart cast, so the holder can be used as SwipeViewHolder below.
        viewHolder as SwipeViewHolder

        updateActionVisibility(viewHolder, dX, actionState)

        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(
            c,
            recyclerView,
            viewHolder.getForegroundView(),
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        viewHolder as SwipeViewHolder
        updateActionVisibility(viewHolder, dX = dX, actionState)

        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(
            c,
            recyclerView,
            viewHolder.getForegroundView(),
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }

    private fun updateActionVisibility(
        viewHolder: SwipeViewHolder,
        dX: Float,
        actionState: Int
    ) {
        // Only during a swipe: dX of -40 shows the left view and hides the right one, and dX of 0
        // hides both.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            viewHolder.getLeftActionView()?.isVisible = dX < 0
            viewHolder.getRightActionView()?.isVisible = dX > 0
        }
    }

    // a persistent action keeps the item from being swiped away
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // The threshold is a fraction of the row's width, so 2 would require moving twice the
        // width, which the release can never reach.
        return when (lastSwipeDirection) {
            ItemTouchHelper.START -> if (leftActionPersistent) 2f else super.getSwipeThreshold(viewHolder)
            ItemTouchHelper.END -> if (rightActionPersistent) 2f else super.getSwipeThreshold(viewHolder)
            else -> super.getSwipeThreshold(viewHolder)
        }
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float) = when (lastSwipeDirection) {
        // Float.MAX_VALUE means no fling is ever fast enough to finish a persistent swipe.
        ItemTouchHelper.START -> if (leftActionPersistent) Float.MAX_VALUE else super.getSwipeEscapeVelocity(defaultValue)
        ItemTouchHelper.END -> if (rightActionPersistent) Float.MAX_VALUE else super.getSwipeEscapeVelocity(defaultValue)
        else -> super.getSwipeEscapeVelocity(defaultValue)
    }

    /**
     * Empty default bodies let implementers override only the side they handle.
     */
    interface OnSwipeListener {
        fun onSwipedStart(adapterPosition: Int) {}
        fun onSwipedEnd(adapterPosition: Int) {}
    }
}
