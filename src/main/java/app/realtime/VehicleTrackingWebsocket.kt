/*
 * Turns a websocket connection into a cold flow of realtime states for vehicle tracking. Each
 * collection of the flow from connect sends RealtimeInit, then builds a client and request and
 * opens the socket with a listener passed through the wrapper. Listener callbacks push Ready,
 * Update, Ended or Error states into the channel. The closing, closed and failure callbacks also
 * close the channel, which ends the flow and cancels the socket.
 */
package app.realtime

import android.util.Log
import ch.ubique.priratec.sdk.realtime.model.VehicleTrackingInformation
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import app.realtime.util.WebSocketListenerWrapper

object VehicleTrackingWebsocket {

    /**
     * One Moshi instance, built once for the object and shared by both adapters.
     */
    private val CLIENT = Moshi.Builder().build()

    private val VEHICLE_ADAPTER = CLIENT.adapter(VehicleTrackingInformation::class.java)
    /**
     * A parameterized type is needed because the List element type is erased at runtime.
     */
    private val VEHICLE_LIST_ADAPTER =
        CLIENT.adapter<List<VehicleTrackingInformation>>(
            Types.newParameterizedType(List::class.java, VehicleTrackingInformation::class.java),
        )

    /**
     * onOpen receives the socket handle before RealtimeReady is sent.
     */
    fun connect(
        websocketUrl: String,
        webSocketListenerWrapper: WebSocketListenerWrapper,
        onOpen: (WebSocket) -> Unit = {},
    ): Flow<RealtimeState<VehicleTrackingInformation>> {
        // Callbacks run on OkHttp threads and use trySend, which never suspends. When the
        // collector is slow, the 32-slot DROP_OLDEST buffer discards the oldest states instead of
        // blocking.
        return channelFlow {
                // Sent before the socket exists, so collectors always see Init first.
                trySend(RealtimeState.RealtimeInit)

                val request = Request.Builder().url(websocketUrl).build()
                // A new client with a 30-second read timeout is built for each collection of the
                // flow.
                val client =
                    OkHttpClient()
                        .newBuilder()
                        .readTimeout(
                            /* timeout = */ 30,
                            /* unit = */ TimeUnit.SECONDS,
                        )
                        .build()
                // The inner listener is handed to the wrapper with the request, and the listener
                // it returns is the one registered on the socket.
                val listener =
                    webSocketListenerWrapper.wrap(
                        request,
                        object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) {
                                onOpen(webSocket)

                                trySend(RealtimeState.RealtimeReady)
                            }

                            // Closing and closed both send Ended and close the channel. After the
                            // first close, the later trySend fails quietly and close returns
                            // false.
                            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                                trySend(RealtimeState.RealtimeEnded)
                                close()
                            }

                            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                                trySend(RealtimeState.RealtimeEnded)
                                close()
                            }

                            override fun onMessage(webSocket: WebSocket, text: String) {
                                runCatching {
                                        when {
                                            // Text starting with '[' selects the list adapter. A
                                            // parse failure is only logged and emits nothing, and
                                            // a null result becomes an empty update.
                                            text.trimStart().startsWith('[') -> VEHICLE_LIST_ADAPTER.fromJson(text)
                                            else -> listOfNotNull(VEHICLE_ADAPTER.fromJson(text))
                                        }
                                    }
                                    .onFailure { thr ->
                                        Log.w("WebSocket.onMessage", thr.message, thr)
                                    }
                                    .onSuccess { vehicles ->
                                        trySend(RealtimeState.RealtimeUpdate(vehicles.orEmpty()))
                                    }
                            }

                            // Reports the throwable as an error state, then closes the channel
                            // normally, so the flow completes instead of throwing.
                            override fun onFailure(
                                webSocket: WebSocket,
                                t: Throwable,
                                response: Response?,
                            ) {
                                trySend(RealtimeState.RealtimeError(t))
                                close()
                            }
                        },
                    )

                // The socket connects asynchronously, so callbacks may arrive before awaitClose is
                // reached. They only call trySend, so this early delivery needs no extra handling.
                val webSocket = client.newWebSocket(request, listener)

                // Suspends until the channel closes or the collector cancels. In either case the
                // socket is cancelled, which drops the connection without a close handshake.
                awaitClose { webSocket.cancel() }
            }
            .buffer(
                capacity = 32,
                onBufferOverflow = BufferOverflow.DROP_OLDEST,
            )
    }
}
