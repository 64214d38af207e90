/*
 * Bridges renderer state updates to a waiting coroutine, delivering the finished bitmap or a
 * MapRenderException when rendering fails or times out.
 */
package imaging

import android.graphics.Bitmap
import app.render.RenderResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TourRenderCallback(private val continuation: CancellableContinuation<Bitmap>) : (RenderResult) -> Unit {
    override fun invoke(state: RenderResult) {
        when (state) {
            // Intermediate NotReady states are ignored, so the caller keeps waiting.
            RenderResult.NotReady -> {}
            is RenderResult.Finished -> continuation.resume(state.bitmap)
            RenderResult.Failed, RenderResult.TimedOut -> continuation.resumeWithException(MapRenderException())
        }
    }
}
