/*
 * Turns one pointer's touch stream into drag callbacks: a down event starts tracking only if
 * canStartDrag accepts its position, each later move of that pointer is reported together with the
 * stored down position, and up or cancel stops tracking.
 */
package ch.admin.swisstopo.comparison

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

class TouchDragListener(private val callback: DragCallback) : View.OnTouchListener {
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    /**
     * Set only on an accepted down, before activePointerId becomes valid, so moves never read it
     * uninitialized.
     */
    private lateinit var initialTouch: PointF
    interface DragCallback {
        fun canStartDrag(position: PointF): Boolean
        fun onDrag(target: PointF, origin: PointF)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val index = event.actionIndex
                val x = event.getX(index)
                val y = event.getY(index)
                val pos = PointF(x, y)
                // Returning false leaves the gesture to the view's own touch handling.
                if (!callback.canStartDrag(pos)) {
                    return false
                }
                initialTouch = pos
                activePointerId = event.getPointerId(index)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerId = activePointerId
                // Moves after up or cancel, or in a gesture whose down was rejected, are not
                // consumed.
                if (pointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false
                }
                val index = event.findPointerIndex(pointerId)
                // If the tracked pointer lifted while others stay down, it has no index and moves
                // are swallowed until the gesture ends.
                if (index < 0) {
                    // just consume the event without doing something until the index changes
                    return true
                }
                val (x, y) = event.getX(index) to event.getY(index)
                val pos = PointF(x, y)
                // Absolute positions are passed, not deltas.
                callback.onDrag(pos, initialTouch)
                return true
            }
            else -> return false
        }
    }
}
