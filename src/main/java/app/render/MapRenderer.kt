package app.render

/**
 * A map that renders frames on request, away from the screen: [map] (from
 * [MapRendererProvider]) takes the layers and camera, [requestFrame] hands back the next frame
 * through the callback, [runOnRenderThread] queues work behind the rendering, and [destroy]
 * frees the renderer.
 */
interface MapRenderer : MapRendererProvider {
    fun runOnRenderThread(block: () -> Unit)

    fun requestFrame(request: FrameRequest, callback: FrameCallback)

    fun destroy()
}
