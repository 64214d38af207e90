// Robolectric shadow serving the native factories of GarroVanLayerInterface (libgarrovan) with the
// smart-drawing stand-in StandinGarroVanLayer (straight legs between the waypoints).
package io.ralmetra.garrovan.garrovan

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GarroVanLayerInterface::class)
class ShadowGarroVanLayerInterface {
    companion object {
        @JvmStatic
        @Implementation
        fun create(routing: GarroVanRoutingInterface?, callbackHandler: GarroVanLayerCallbackInterface?, hasWaypointDeleteButton: Boolean,
                   undoRedoWaypointsOnly: Boolean, durationHelper: DurationHelperInterface?): GarroVanLayerInterface? =
            StandinGarroVanLayer(callbackHandler)

        @JvmStatic
        @Implementation
        fun createDirectRoutingLayer(routing: GarroVanRoutingInterface?, callbackHandler: GarroVanLayerCallbackInterface?, hasWaypointDeleteButton: Boolean,
                                     undoRedoWaypointsOnly: Boolean, durationHelper: DurationHelperInterface?): GarroVanLayerInterface? =
            StandinGarroVanLayer(callbackHandler)

        @JvmStatic
        @Implementation
        fun createDrawOnClickLayer(routing: GarroVanRoutingInterface?, callbackHandler: GarroVanLayerCallbackInterface?, hasWaypointDeleteButton: Boolean,
                                   undoRedoWaypointsOnly: Boolean, durationHelper: DurationHelperInterface?): GarroVanLayerInterface? =
            StandinGarroVanLayer(callbackHandler)
    }
}
