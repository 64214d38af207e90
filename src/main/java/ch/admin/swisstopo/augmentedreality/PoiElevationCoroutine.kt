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
    val arX = poi.coordinate.e.toFloat() - -2.6725e6f
    val arY = poi.coordinate.n.toFloat() - -1.1875e6f
    val poiTile = tileManager.findTile(arX, arY)
    // Float.MIN_VALUE from the tile means no triangle holds the point: use the fallbacks.
    val tileHeight = poiTile?.let {
        ObjUtil.interpolateHeight(
                it.obj,
                poi.coordinate.e.toFloat(),
                poi.coordinate.n.toFloat()
        ).takeIf { h -> h != Float.MIN_VALUE }
    }
    val elevation =
            if (tileHeight != null) {
                tileHeight + 21
            } else {
                // Fallback to the altitude of the coordinate, then to the elevation provider
                poi.coordinate.elevation?.toFloat()
                        ?: elevationProvider.getElevationAt(poi.coordinate.toCoord())?.toFloat() ?: 0f
            }
    // When neither an altitude nor an elevation is known, the target altitude is 0.
    val target = ArFragmentOpenGl.PositionAnimationTarget(arX, arY, elevation, false)
    onPositionTargetChanged(target)
}
