/*
 * Keeps one process-wide set of public transport routing layers (a dimming polygon, route and
 * alternative lines, and route-name, transfer and stop icons) that several owners share on one
 * map. addToMap makes the caller the current owner and inserts every layer. hideLayers, showLayers
 * and removeFromMap act only for that owner, and the Mutex serializes these owner changes.
 * setConnections fills the alternative lines, setConnection rebuilds the selected route and its
 * icons, and setHidden decides visibility. setZoom and refresh call setHidden again with the
 * stored hidden flag and the current zoom.
 */
package routing.publictransport

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import app.extensions.colorToHexRgb
import app.mapui.TourIconFactory
import app.tour.sections.PublicTransportConnectionViewState
import app.tour.sections.TourSection
import graphics.BitmapImage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.SwisstopoMapSdkLayerIndex
import io.ralmetra.mapscore.shared.graphics.common.Color
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.shader.BlendMode
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.PolygonCoord
import io.ralmetra.mapscore.shared.map.layers.icon.IconFactory
import io.ralmetra.mapscore.shared.map.layers.icon.IconInfoInterface
import io.ralmetra.mapscore.shared.map.layers.icon.IconLayerInterface
import io.ralmetra.mapscore.shared.map.layers.icon.IconType
import io.ralmetra.mapscore.shared.map.layers.line.LineInfoInterface
import io.ralmetra.mapscore.shared.map.layers.line.LineLayerInterface
import io.ralmetra.mapscore.shared.map.layers.polygon.PolygonInfo
import io.ralmetra.mapscore.shared.map.layers.polygon.PolygonLayerInterface
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SharedPublicTransportRoutingLayers {

    private val lock = Object()
    /**
     * The private lock object marks "no owner": no caller can pass it, so while it is stored every
     * owner check fails.
     */
    private var currentOwner: Any = lock

    private val mutex = Mutex()

    private var connections: List<PublicTransportConnectionViewState>? = null
    private var currentConnection: PublicTransportConnectionViewState? = null
    private var map: MapInterface? = null
    /**
     * Stays 0.0 until setZoom is called, which is below both thresholds in setHidden, so both
     * zoom-dependent icon layers show by default.
     */
    private var zoom: Double = 0.0
    /**
     * Kept so that setZoom and refresh can apply the visibility again without knowing whether an
     * owner hid the layers.
     */
    private var layersHidden: Boolean = false

    /**
     * Used for highlighting public transport routes by dimming down the rest.
     */
    private val dimmingLayer = PolygonLayerInterface.create().also {
        // The only polygon: four corners, with fill and stroke both black at 0.15 alpha, so the
        // routes drawn above it in layer order stand out.
        it.add(
            PolygonInfo(
                "",
                PolygonCoord(
                    arrayListOf(
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), 60.0, -60.0, 0.0),
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), 60.0, 60.0, 0.0),
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), 0.0, 60.0, 0.0),
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), 0.0, -60.0, 0.0)
                    ), arrayListOf()
                ),
                Color(0f, 0f, 0f, 0.15f),
                Color(0f, 0f, 0f, 0.15f),
            )
        )
    }
    private val routeNameIconLayer = IconLayerInterface.create()
    private val transferIconLayer = IconLayerInterface.create()
    private val stopsIconLayer = IconLayerInterface.create()
    private val alternativeLineLayer = LineLayerInterface.create()
    private val routeLineLayer = LineLayerInterface.create()

    suspend fun addToMap(
        newOwner: Any,
        mapInterface: MapInterface
    ) {
        mutex.withLock {
            currentOwner = newOwner
            // Switching maps first strips the layers and connection state from the previously
            // stored map, because clearLayers acts only on the map that is still stored.
            if (mapInterface != map) {
                clearLayers()
            }

            // Assigned after clearLayers, which sets map to null at its end.
            map = mapInterface
            mapInterface.apply {
                insertLayerAt(
                    dimmingLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_DIMMING_LAYER
                )
                insertLayerAt(
                    routeLineLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_LINE
                )
                insertLayerAt(
                    alternativeLineLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_LINE_ALTERNATIVES
                )
                insertLayerAt(
                    routeNameIconLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_ROUTE_NAME_ICON
                )
                insertLayerAt(
                    transferIconLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_TRANSFER_ICON
                )
                insertLayerAt(
                    stopsIconLayer.asLayerInterface(),
                    SwisstopoMapSdkLayerIndex.ROUTING_STOPS_ICON
                )
            }
        }
    }

    suspend fun hideLayers(owner: Any) {
        mutex.withLock {
            // Calls from an owner that has since been replaced by another addToMap caller do
            // nothing.
            if (owner == currentOwner) {
                setHidden(true)
            }
        }
    }

    suspend fun removeFromMap(owner: Any) {
        mutex.withLock {
            if (owner == currentOwner) {
                // Resets to the "no owner" marker, so later hide, show or remove calls from any
                // caller are ignored until addToMap runs again.
                currentOwner = lock
                clearLayers()
            }
        }
    }

    /**
     * Takes no lock of its own. With no stored map it removes nothing and keeps the connection
     * state, but it still sets map to null.
     */
    suspend fun clearLayers() {
        map?.apply {
            removeLayer(dimmingLayer.asLayerInterface())

            routeLineLayer.clear()
            removeLayer(routeLineLayer.asLayerInterface())

            alternativeLineLayer.clear()
            removeLayer(alternativeLineLayer.asLayerInterface())


            routeNameIconLayer.clear()
            removeLayer(routeNameIconLayer.asLayerInterface())

            transferIconLayer.clear()
            removeLayer(transferIconLayer.asLayerInterface())

            stopsIconLayer.clear()
            removeLayer(stopsIconLayer.asLayerInterface())

            // Resetting these means the next setConnection or setConnections call rebuilds the
            // layers, even if it passes the same value as before.
            currentConnection = null
            connections = null
        }
        map = null
    }

    @Synchronized
    fun setConnections(
        context: Context,
        connections: List<PublicTransportConnectionViewState>?
    ) {
        // Compares with ==, so an equal list (or null after null) skips the rebuild.
        if (this.connections == connections) return

        this.connections = connections
        // Each connection contributes two line entries. For example, 3 connections give 6 lines,
        // and null gives an empty list, which clears the alternatives.
        alternativeLineLayer.setLines(
            connections?.flatMapTo(ArrayList<LineInfoInterface>()) {
                listOf(
                    it.createLineInfo(true),
                    it.createLineInfo(false)
                )
            } ?: ArrayList()
        )
    }

    @Synchronized
    fun setConnection(
        context: Context,
        connection: PublicTransportConnectionViewState?
    ) {
        // An unchanged connection returns early and keeps the existing icons and lines.
        if (currentConnection == connection) return

        currentConnection = connection
        // The layers are cleared before the null check, so passing null empties the route display.
        routeLineLayer.clear()
        routeNameIconLayer.clear()
        transferIconLayer.clear()
        stopsIconLayer.clear()

        if (connection == null) {
            return
        }

        // Every section adds two line entries. Only public transport sections add a name icon,
        // transfer icons (false) and stop icons (true).
        connection.sections.forEach {
            routeLineLayer.add(it.lineInfo(true))
            routeLineLayer.add(it.lineInfo(false))

            if (it is TourSection.PublicTransportSection) {
                routeNameIconLayer.add(it.createIcon(context))
                val transferIcons = it.createIntermediateIcons(false)
                // addList takes an ArrayList, so the list is copied only when the returned list is
                // not already one.
                transferIconLayer.addList(transferIcons as? ArrayList<IconInfoInterface> ?: ArrayList(transferIcons))
                val stopIcons = it.createIntermediateIcons(true)
                stopsIconLayer.addList(stopIcons as? ArrayList<IconInfoInterface> ?: ArrayList(stopIcons))
            }
        }

        // The destination marker is drawn in the theme's primary_1 color and added to the transfer
        // layer, so it follows that layer's visibility.
        val endIcon = TourIconFactory(
            context,
            context.resources.displayMetrics.density
        ).createWaypointEndBitmap(
            passed = false,
            isEditMode = true,
            colorHex = ResourcesCompat.getColor(context.resources, R.color.primary_1, context.theme).colorToHexRgb
        )
        transferIconLayer.add(
            IconFactory.createIcon(
                "destination",
                Coord(
                    CoordinateSystemIdentifiers.EPSG4326(),
                    connection.destinationLongitude,
                    connection.destinationLatitude,
                    0.0
                ),
                BitmapImage(endIcon),
                Vec2F(endIcon.width.toFloat(), endIcon.height.toFloat()),
                IconType.INVARIANT,
                BlendMode.NORMAL
            )
        )
    }

    suspend fun showLayers(owner: Any) {
        mutex.withLock {
            if (owner == currentOwner) {
                setHidden(false)
            }
        }
    }

    @Synchronized
    fun setHidden(hidden: Boolean) {
        layersHidden = hidden

        if (hidden) {
            dimmingLayer.asLayerInterface().hide()
            routeLineLayer.asLayerInterface().hide()
            alternativeLineLayer.asLayerInterface().hide()
            routeNameIconLayer.asLayerInterface().hide()
            transferIconLayer.asLayerInterface().hide()
            stopsIconLayer.asLayerInterface().hide()
        } else {
            dimmingLayer.asLayerInterface().show()
            routeLineLayer.asLayerInterface().show()
            alternativeLineLayer.asLayerInterface().show()

            // For example, at zoom 100000 the route-name icons are hidden (100000 > 80000) while
            // the stop icons still show (100000 ≤ 200000).
            if (zoom <= 80000) {
                routeNameIconLayer.asLayerInterface().show()
            } else {
                routeNameIconLayer.asLayerInterface().hide()
            }
            transferIconLayer.asLayerInterface().show()

            if (zoom <= 200000) {
                stopsIconLayer.asLayerInterface().show()
            } else {
                stopsIconLayer.asLayerInterface().hide()
            }
        }
    }

    /**
     * A map refresh event: the layers are shown or hidden again by the current owner state and
     * zoom, so they are redrawn with the map.
     */
    fun refresh(@Suppress("UNUSED_PARAMETER") event: Unit) {
        // Uses the stored flag, so this call never changes whether an owner hid the layers.
        setHidden(layersHidden)
    }

    fun setZoom(newZoom: Double) {
        // The new zoom takes effect at once, through setHidden's thresholds.
        zoom = newZoom
        setHidden(layersHidden)
    }
}
