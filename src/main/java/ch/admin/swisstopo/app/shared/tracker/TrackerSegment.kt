package ch.admin.swisstopo.app.shared.tracker

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import java.io.Serializable

/**
 * Serializing requires each Wgs84Coordinate in the list to be Serializable too.
 */
data class TrackerSegment(val coordinates: ArrayList<Wgs84Coordinate>) : Serializable
