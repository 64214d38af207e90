/*
 * Feeds a view's touch events into a GestureDetector and turns them into callbacks. onTouch
 * records the down point and passes events on; the detector's scroll, tap and double-tap callbacks
 * report drags and clicks; up or cancel ends a drag. The down point and the dragging flag are
 * shared between onTouch and the detector listener, so onTouch must see ACTION_DOWN before the
 * detector reports scrolls from it.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Turns touches into drags (from the touch-down point to the current point), a drag end,
 * single taps and double taps.
 */
class DragClickListener(
    context: Context,
    private val onDrag: (DragEvent) -> Unit,
    private val onDragEnd: () -> Unit,
    private val onClick: (ClickEvent) -> Unit,
    private val onDoubleClick: (ClickEvent) -> Unit,
) : View.OnTouchListener {

    data class DragEvent(val initialX: Float, val initialY: Float, val targetX: Float, val targetY: Float)

    data class ClickEvent(val x: Float, val y: Float)

    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here makes onTouch claim ACTION_DOWN, which the view needs in order to
        // receive the rest of the gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClick(ClickEvent(e.x, e.y))
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleClick(ClickEvent(e.x, e.y))
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            dragging = true
            onDrag(DragEvent(downX, downY, e2.x, e2.y))
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragging = false
            }
            // Up and cancel always reach the detector so it can confirm taps, and are always
            // consumed; onDragEnd fires only if a scroll set dragging.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                gestureDetector.onTouchEvent(event)
                if (dragging) {
                    dragging = false
                    onDragEnd()
                }
                return true
            }
        }
        return gestureDetector.onTouchEvent(event)
    }
}
