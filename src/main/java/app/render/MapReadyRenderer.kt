/*
 * Renders a map frame once the layers report readiness and sends each outcome to a RenderResult
 * callback. renderReadyFrame gives the map a MapReadyCallback that keeps the caller's coroutine
 * context. Each update checks that the coroutine's Job is still active, waits for a task on the
 * render thread, and skips repeated or post-finish states. On READY it requests an ARGB_8888
 * bitmap and blocks until ReadyFrameCallback releases a semaphore.
 */
package app.render

import android.graphics.Bitmap

import io.ralmetra.mapscore.shared.map.LayerReadyState
import io.ralmetra.mapscore.shared.map.MapReadyCallbackInterface
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

import kotlinx.coroutines.Job

import readystate.isFinished

import java.util.concurrent.Semaphore

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

open class MapReadyRenderer {

    companion object {
        /**
         * Render map.
         *
         * @param onStateUpdate a callback which will provide information about the different
         * rendering states
         * @param boundsPaddingPc how much the [renderBounds] should be expanded
         * @param timeoutSeconds sets a timeout to the rendering call after this number of seconds
         * @param destroyAfterRenderAction destroy the map renderer after rendering ends
         * @param renderBounds bounds which have to be rendered
         */

        @JvmStatic
        suspend fun renderReadyFrame(
            mapRenderer: MapRenderer,
            renderBounds: RectCoord,
            timeoutSeconds: Float,
            onStateUpdate: (RenderResult) -> Unit,
            destroyAfterRenderAction: Boolean,
            boundsPaddingPc: Float,
        ) {
            // A fair semaphore with no permits, so each acquire in the callback blocks until a
            // render-thread task releases it.
            val semaphore = Semaphore(0, true)
            // The caller's coroutineContext goes into the callback, so cancellation of its Job can
            // be detected in later state updates.
            mapRenderer.map.drawReadyFrame(
                renderBounds,
                boundsPaddingPc,
                timeoutSeconds,
                MapReadyCallback(
                    coroutineContext,
                    destroyAfterRenderAction,
                    mapRenderer,
                    onStateUpdate,
                    semaphore
                )
            )
        }

        private class MapReadyCallback constructor(
            private val context: CoroutineContext,
            private val destroyAfterRender: Boolean,
            private val mapRenderer: MapRenderer,
            private val onStateUpdate: (result: RenderResult) -> Unit,
            private val semaphore: Semaphore
        ) : MapReadyCallbackInterface() {

            private var currentState: LayerReadyState? = null

            override fun stateDidUpdate(state: LayerReadyState) {
                // Later updates are dropped once currentState counts as finished.
                if (currentState.isFinished) return
                val job = context[Job]

                // A missing Job skips this check; an inactive one, such as after the caller is
                // cancelled, ends rendering as Failed and records ERROR.
                if (job != null && !job.isActive) {
                    if (destroyAfterRender) mapRenderer.destroy()
                    currentState = LayerReadyState.ERROR
                    onStateUpdate(RenderResult.Failed)
                    return
                }
                // wait until the render thread has processed pending work
                mapRenderer.runOnRenderThread {
                    semaphore.release()
                }

                // This blocks the thread that delivers the update, not a coroutine; one release
                // per acquire pairs each update with its own render-thread task.
                semaphore.acquire()

                val lastUpdate = currentState
                // Checked again after blocking: a repeated state, such as NOT_READY twice, or a
                // state that arrives after a finished one produces no callback.
                if (lastUpdate == state || lastUpdate.isFinished) return

                currentState = state
                when (state) {
                    LayerReadyState.READY -> {
                        // A separate local semaphore, which shadows the outer one, waits only on
                        // this frame request.
                        val semaphore = Semaphore(0, true)
                        mapRenderer.requestFrame(
                            FrameRequest(
                                outputType = FrameRequest.OutputType.BITMAP,
                                pixelFormat = FrameRequest.PixelFormat.ARGB_8888
                            ),
                            ReadyFrameCallback(onStateUpdate, destroyAfterRender, mapRenderer, semaphore)
                        )
                        // Blocks until ReadyFrameCallback releases from onBitmap or onError, so
                        // this update returns only after the frame outcome is reported.
                        semaphore.acquire()
                    }
                    LayerReadyState.NOT_READY -> {
                        onStateUpdate(RenderResult.NotReady)
                    }
                    LayerReadyState.ERROR -> {
                        if (destroyAfterRender) mapRenderer.destroy()
                        onStateUpdate(RenderResult.Failed)
                    }
                    LayerReadyState.TIMEOUT_ERROR -> {
                        if (destroyAfterRender) mapRenderer.destroy()
                        onStateUpdate(RenderResult.TimedOut)
                    }
                }
            }
        }

        /**
         * Reports the frame outcome, optionally destroys the renderer, and releases the semaphore
         * last, so the waiting READY branch resumes after both steps.
         */
        private class ReadyFrameCallback(
            private val onStateUpdate: (RenderResult) -> Unit,
            private val destroyAfterRender: Boolean,
            private val mapRenderer: MapRenderer,
            private val semaphore: Semaphore
        ) : FrameCallback {
            override fun onError() {
                onStateUpdate(RenderResult.Failed)
                if (destroyAfterRender) mapRenderer.destroy()
                semaphore.release()
            }

            /**
             * Defers to the default implementation; only onBitmap and onError release the
             * semaphore.
             */
            override fun onResultByteArray(bytes: ByteArray) {
                super.onResultByteArray(bytes)
            }


            override fun onBitmap(bitmap: Bitmap) {
                onStateUpdate(RenderResult.Finished(bitmap))
                if (destroyAfterRender) mapRenderer.destroy()
                semaphore.release()
            }
        }

    }




}
