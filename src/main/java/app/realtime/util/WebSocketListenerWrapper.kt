package app.realtime.util

import okhttp3.Request
import okhttp3.WebSocketListener

/**
 * Hook around the websocket listeners of the realtime repositories. The default hands the
 * listener back unchanged.
 */
open class WebSocketListenerWrapper {
    open fun wrap(request: Request, listener: WebSocketListener): WebSocketListener = listener
}
