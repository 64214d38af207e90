/*
 * Turns a WebSocket feed of vehicle tracking updates into a stream of vehicles placed on their
 * route polylines. observeVehicles opens one shared connection for all requested IDs. Its updates
 * are folded into a map of unexpired tracking records. Whenever the feed state, that map or the
 * ticker emits, each vehicle's progress is extrapolated and mapped onto its polyline, and
 * non-update states pass through unchanged.
 */
package app.realtime

import app.realtime.util.WebSocketListenerWrapper
import app.realtime.util.tickerFlow
import app.realtime2.RealtimeVehicle
import app.realtime2.VehiclePositionExtrapolation
import app.realtime2.VehicleRoutePolyline
import app.realtime2.extrapolate as createExtrapolation
import priratec.sdk.PriratecSdk as CoreSdk
import ch.ubique.priratec.sdk.realtime.model.VehicleRouteInformation
import ch.ubique.priratec.sdk.realtime.model.VehicleTrackingInformation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.plus
import java.net.URLEncoder

class RealtimeTripRepository internal constructor(
    coreSdk: CoreSdk,
    private val processDispatcher: CoroutineDispatcher,
    private val webSocketListenerWrapper: WebSocketListenerWrapper
) {
    private val tripUrl = endpoints[coreSdk.environment] + "/vehicles/update?vehicles="

    /**
     * Observe the information about a set of vehicles.
     */
    private fun observeVehicles(vehicleIds: List<String>,
                                coroutineScope: CoroutineScope
    ): TrackingStream<VehicleTrackingInformation> {
        // Each ID is encoded on its own so that the joining commas stay literal separators; for
        // example, the IDs "a,b" and "c" become a%2Cb,c.
        val url = tripUrl + vehicleIds.joinToString(",") { URLEncoder.encode(it, "UTF-8") }
        val flow = VehicleTrackingWebsocket.connect(url, webSocketListenerWrapper)
        // WhileSubscribed with no delay stops collecting the connection flow as soon as the last
        // collector leaves, and replay 1 gives late collectors the latest state.
        return TrackingStream(
            flow.shareIn(
                scope = coroutineScope + processDispatcher,
                started = SharingStarted.WhileSubscribed(),
                replay = 1
            )
        )
    }

    /**
     * Tracking of vehicles based on vehicle progression and route polylines.
     *
     * @param updateIntervalMillis update interval of the calculated [vehicles]
     */
    fun vehicleSpecificExtrapolatedRealtimeUpdates(
        vehicles: List<VehicleRouteInformation>,
        updateIntervalMillis: Long,
        coroutineScope: CoroutineScope
    ): TrackingStream<RealtimeVehicle> {
        // The tick indicates when the vehicles state is updated. So every `updateIntervalMillis` a new value is sent.
        val tick = tickerFlow(updateIntervalMillis)

        // Tracking information from the backend
        val trackingStream = observeVehicles(vehicles.map { it.vehicleId }, coroutineScope)

        // Keyed by vehicle ID, so with duplicate IDs the last route wins. Each entry pairs the
        // route information with a polyline that is built once, up front.
        val vehiclePolylines = vehicles.associateBy { it.vehicleId }
            .mapValues { (_, routeInfo) -> routeInfo to VehicleRoutePolyline.fromRouteInformation(routeInfo) }
        val extrapolations = mutableMapOf<String, VehiclePositionExtrapolation>()

        // Currently stored vehicle tracking information
        val currentVehicleTrackingInformation = trackingStream.downstream.scan<RealtimeState<VehicleTrackingInformation>, Map<String, VehicleTrackingInformation>>(emptyMap()) { acc, t ->
            if (t is RealtimeState.RealtimeUpdate) {
                // Each update overwrites records by vehicle ID and then drops every record whose
                // expiryTime is not after now, so a vehicle vanishes once no fresh update extends
                // its expiry.
                val currentMillis = System.currentTimeMillis()
                // Updating the vehicles
                val updated = acc.toMutableMap()
                t.vehicles.forEach { trackingInfo ->
                    updated[trackingInfo.vehicleId] = trackingInfo
                }
                // Cleaning up the expired vehicles
                updated.filter { it.value.expiryTime > currentMillis }
            } else {
                acc
            }
        }

        // The feed is reduced to changes of state class, so consecutive updates don't retrigger
        // the combine by themselves; fresh content arrives through the accumulated map and the
        // ticker. The result is shared with a 5-second grace period after the last subscriber
        // leaves.
        return TrackingStream(
            downstream = combine(
                trackingStream.downstream
                    .distinctUntilChanged { old, new -> old::class == new::class }, // We only care about the state change of a vehicle, not the content itself
                currentVehicleTrackingInformation,
                tick
            ) { message, trackingInfos, _ ->
                if (message is RealtimeState.RealtimeUpdate) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The map is pruned only when an update arrives, so expiry is checked again
                    // here at every tick; vehicles without requested route information are
                    // skipped.
                    val vehicleResults = trackingInfos
                        .filter { it.key in vehiclePolylines && it.value.expiryTime > currentTimeMillis }
                        .map { (vehicleId, trackingInfo) ->
                            val (routeInfo, polyline) = vehiclePolylines[vehicleId]!!
                            // The extrapolation map outlives individual emissions, so a vehicle's
                            // first appearance creates its extrapolation and every later emission
                            // advances that same instance.
                            val extrapolation = extrapolations.getOrPut(vehicleId) {
                                createExtrapolation(trackingInfo, currentTimeMillis)
                            }.also {
                                // Refresh the extrapolation with new data
                                it.advance(trackingInfo, currentTimeMillis)
                            }

                            RealtimeVehicle(
                                position = polyline.positionAt(extrapolation.extrapolatedProgress),
                                relativePosition = extrapolation.extrapolatedProgress,
                                quality = trackingInfo.quality,
                                additionalData = trackingInfo.additionalData,
                                vehicleRoutePolyline = polyline,
                                vehicleRouteInformation = routeInfo,
                            )
                        }
                    RealtimeState.RealtimeUpdate(vehicleResults)
                } else {
                    // Init, ready, error and end states are RealtimeState<Nothing>, so this cast
                    // only changes the declared type.
                    message as RealtimeState<RealtimeVehicle>
                }
            }
                .shareIn(
                    scope = coroutineScope + processDispatcher,
                    started = SharingStarted.WhileSubscribed(5000),
                    replay = 1
                )
        )
    }
}
