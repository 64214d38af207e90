/*
 * Turns render-state updates into the result of a suspended coroutine: a finished render resumes
 * it with the bitmap, and a failure or timeout resumes it with MapRenderException.
 */
package imaging

import android.graphics.Bitmap
import app.render.RenderResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BoundingBoxRenderCallback(private val continuation: CancellableContinuation<Bitmap>) : (RenderResult) -> Unit {
    override fun invoke(state: RenderResult) {
        when (state) {
            // NotReady leaves the continuation suspended until a later state arrives.
            RenderResult.NotReady -> {}
            is RenderResult.Finished -> continuation.resume(state.bitmap)
            RenderResult.Failed, RenderResult.TimedOut -> continuation.resumeWithException(MapRenderException())
        }
    }
}
