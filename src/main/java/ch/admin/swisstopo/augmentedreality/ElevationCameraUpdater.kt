package ch.admin.swisstopo.augmentedreality

import app.ar.math.ObjUtil
import ar.calvevio.HorizonCalculator
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d

private suspend fun ArFragmentOpenGl.updateElevationCamera(origin: ArVector3d, direction: ArVector3d) {
    val provider = elevationProvider
    // Returns without moving the camera when no terrain hit is found.
    val hit = HorizonCalculator.findTerrainHit(provider, origin, direction, ArVector2d(
        -2.6725E06f, -1.1875E06f)) ?: return
    val manager = tileManager
    val elevOffset = 21f
    // Shift the hit from world coordinates into the local tile frame.
    val tile = manager.findTile(
        hit.x - -2.6725E06f,
        hit.z - -1.1875E06f)
    // The tile mesh height gets the fixed 21 offset; without a tile the raw hit height is used,
    // with no offset.
    val terrainH = if (tile != null) {
        // Float.MIN_VALUE means no triangle of the tile holds the point: keep the raw hit height.
        ObjUtil.interpolateHeight(tile.obj, hit.x, hit.z).takeIf { it != Float.MIN_VALUE }?.plus(elevOffset) ?: hit.y
    } else { hit.y }
    // Uses the same origin shift as the tile lookup, so the target and the tile share one frame.
    animatePositionTo(ArFragmentOpenGl.PositionAnimationTarget(
        hit.x - -2.6725E06f,
        hit.z - -1.1875E06f,
        terrainH))
}
