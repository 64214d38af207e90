package app.render

import io.ralmetra.mapscore.shared.map.MapInterface

/**
 * An object which holds the map object
 *
 * @see MapRenderer
 */
interface MapRendererProvider {
    /**
     * The map instance that this holder exposes to its users.
     */
    val map: MapInterface
}
