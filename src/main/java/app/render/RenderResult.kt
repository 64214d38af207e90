package app.render

import android.graphics.Bitmap

/**
 * Different states the map can be in during a render call
 */
sealed class RenderResult {
    /**
     * NotReady can be reported before a final result.
     */
    object NotReady : RenderResult()
    object Failed : RenderResult()
    object TimedOut : RenderResult()
    /**
     * Only Finished carries the rendered bitmap.
     */
    data class Finished(val bitmap: Bitmap) : RenderResult()
}
