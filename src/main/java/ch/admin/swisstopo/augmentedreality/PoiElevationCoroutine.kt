package ch.admin.swisstopo.augmentedreality

import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import app.ar.math.ObjUtil

/**
 * Selects the given poi. In VR or 3D map mode the elevation of the poi is resolved instead and the
 * poi is set as the new position target.
 */
suspend fun ArFragmentOpenGl.showPoi(
        poi: ArPoi?,
        fixRoundingErrorsInVr: Boolean,
        disableFlu: Boolean
) {
    // A null poi clears the selection.
    if (poi == null) {
        selectPoi(null)
        return
    }
    // Elevation is only resolved in VR or 3D map mode with the fix requested and flu enabled.
    if (!fixRoundingErrorsInVr || !isVrOrMap3d || disableFlu) {
        selectPoi(poi)
        return
    }

    // The same offset as in computePoiAltitude is removed to get scene coordinates.
    val arX = poi.coordinate.east.toFloat() - -2.6725e6f
    val arY = poi.coordinate.north.toFloat() - -1.1875e6f
    val poiTile = tileManager.findTile(arX, arY)
    val elevation =
            // Float.MIN_VALUE from the tile means no triangle holds the point: use the fallbacks.
            if (poiTile != null && ObjUtil.interpolateHeight(poiTile.obj, poi.coordinate.east.toFloat(), poi.coordinate.north.toFloat()) != Float.MIN_VALUE) {
                ObjUtil.interpolateHeight(
                        poiTile.obj,
                        poi.coordinate.east.toFloat(),
                        poi.coordinate.north.toFloat()
                ) + 21
            } else {
                // Fallback to the altitude of the coordinate, then to the elevation provider
                poi.coordinate.altitude?.toFloat()
                        ?: elevationProvider.getElevationAt(poi.coordinate.toCoord())?.toFloat() ?: 0f
            }
    // When neither an altitude nor an elevation is known, the target altitude is 0.
    val target = ArFragmentOpenGl.PositionAnimationTarget(arX, arY, elevation, false)
    animatePositionTo(target)
}
