/*
 * Uses a local frame where x and z are horizontal (easting and northing minus the offset) and y is
 * height, and bends flat positions onto a sphere to model Earth's curvature. curvedPosition does
 * that bending and is called for every sample by both other methods. horizonAngle walks terrain
 * samples between the camera and a POI to see how high the terrain pushes the sightline.
 * findTerrainHit marches a view ray in 75 m steps until it meets terrain or leaves the bounding
 * box. Missing elevations count as 0.
 */
package ar.calvevio

import app.ar.math.ArVectorMath
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object HorizonCalculator {
    /**
     * Corners of the box that findTerrainHit marches through, as (x, z) before the offset; the
     * second value of BOUNDS_MIN is larger than that of BOUNDS_MAX, and the per-axis max() there
     * handles either order.
     */
    val BOUNDS_MIN = ArVector2d(2_439_673.5f, 1_319_418.9f)
    val BOUNDS_MAX = ArVector2d(2_866_755.2f, 1_054_145.2f)

    /**
     * Treats the horizontal distance to the target as an arc length on a sphere around
     * centerEarth, places the target on that sphere, then lifts it outward by targetPosition.y.
     * With the centre straight below the camera, a target 10 km away gets alpha ≈ 0.00157 rad and
     * lands about 7.9 m lower than in the flat frame.
     */
    fun curvedPosition(
        posCamSeaLevel: ArVector3d,
        targetPosition: ArVector3d,
        centerEarth: ArVector3d,
    ): ArVector3d {
        val earthRadius = 6_366_743.0f

        val posPoiSealevel = ArVector3d(targetPosition.x, 0f, targetPosition.z)

        val vecOffset = ArVectorMath.subtractVector3d(posPoiSealevel, posCamSeaLevel)
        val alpha = ArVectorMath.magnitude3d(vecOffset) / earthRadius
        val posOffset =
            ArVectorMath.scaleVector(
                ArVectorMath.normalize3d(vecOffset),
                earthRadius,
            )

        // a + b is centerEarth + R·(sin α·dir + cos α·up), with up fixed to +y, so it matches the
        // camera only when centerEarth lies straight below it.
        val a =
            ArVectorMath.addVector3d(
                centerEarth,
                ArVectorMath.scaleVector(posOffset, sin(alpha)),
            )
        val b =
            ArVectorMath.scaleVector(
                ArVectorMath.scaleVector(ArVector3d(0f, 1f, 0f), earthRadius),
                cos(alpha),
            )

        val posPoiSphere = ArVectorMath.addVector3d(a, b)

        val yOnEarth = ArVectorMath.subtractVector3d(posPoiSphere, centerEarth)
        val vecEarthOffset =
            ArVectorMath.scaleVector(
                ArVectorMath.normalize3d(yOnEarth),
                targetPosition.y,
            )

        val posPoiCurved = ArVectorMath.addVector3d(posPoiSphere, vecEarthOffset)

        return posPoiCurved
    }

    /**
     * Returns the greatest height, at the camera's horizontal position, among the lines running
     * from the POI through each sample. A viewpoint lower than that has its sightline cut by
     * terrain. The result is never negative, and it is 0 for POIs without elevation or less than
     * 525 m away.
     */
    fun horizonAngle(
        elevationProvider: FallbackElevationProvider,
        arPoi: ArPoi,
        posCamSeaLevel: ArVector3d,
        /**
         * CenterEarth is using Swiss Coordinates not WS84
         */
        centerEarth: ArVector3d,
        offset: ArVector2d,
    ): Float {
        if (arPoi.coordinate.elevation == null) return 0f

        val poi =
            ArVector3d(
                (arPoi.coordinate.e - offset.x).toFloat(),
                arPoi.coordinate.elevation!!.toFloat(),
                (arPoi.coordinate.n - offset.y).toFloat(),
            )

        val dx = poi.x - posCamSeaLevel.x
        val dy = poi.z - posCamSeaLevel.z

        // If this is zero the divisions below give NaN, but iMax is then 0 and the loop does not
        // run.
        val len = sqrt(dx.pow(2) + dy.pow(2))

        // Horizon check
        val horizonSampleSpacing = 75.0
        // Example: len = 1000 gives iMax = 13, so samples i = 4..10 lie 300 m to 750 m out,
        // skipping terrain next to both ends.
        val iMax = floor(len / horizonSampleSpacing).toInt()

        val dxSample = dx / len * horizonSampleSpacing
        val dySample = dy / len * horizonSampleSpacing

        var maxAngle = 0f

        val posPoiCurved = curvedPosition(posCamSeaLevel, poi, centerEarth)
        val lineLengthPoi =
            sqrt(
                (posPoiCurved.x - posCamSeaLevel.x).pow(2) +
                    (posPoiCurved.z - posCamSeaLevel.z).pow(2),
            )

        // Samples from the fourth step up to three steps before the POI
        for (i in 4..(iMax - 3)) {
            val step = dxSample * i
            val stepY = dySample * i

            val posSample =
                Coord(
                    CoordinateSystemIdentifiers.EPSG2056(),
                    posCamSeaLevel.x + step,
                    posCamSeaLevel.z + stepY,
                    0.0,
                )

            // increase elevation with distance
            val fullRaiseDistance = 250f
            val exponent = 2.0
            // Since i starts at 4, i·75 is at least 300, so the ratio clamps to 1 and each
            // elevation is scaled by 1.01.
            val elevationFactor = max(0.0, min(1.0, (i * horizonSampleSpacing) / fullRaiseDistance)).pow(exponent)

            val elevationAtSample = elevationProvider.getElevationAt(posSample) ?: 0.0
            val adjustedElevation = elevationAtSample * (elevationFactor * 1.01f + (1 - elevationFactor) * 1.0)

            val posRaised =
                ArVector3d(
                    posSample.x.toFloat(),
                    adjustedElevation.toFloat(),
                    posSample.y.toFloat(),
                )

            val posRaisedCurved = curvedPosition(posCamSeaLevel, posRaised, centerEarth)

            val lineLengthRaised =
                sqrt(
                    (posRaisedCurved.x - posCamSeaLevel.x).pow(2) +
                        (posRaisedCurved.z - posCamSeaLevel.z).pow(2),
                )

            val targetY = posRaisedCurved.y

            val alpha = (targetY - posPoiCurved.y) / (lineLengthPoi - lineLengthRaised)

            // Extends the POI-to-sample line back to distance 0. Example: POI 1000 m out at 500,
            // sample 500 m out at 400 gives alpha = -0.2 and 300.
            val poiAlpha = alpha * lineLengthRaised + targetY

            maxAngle = max(maxAngle, poiAlpha)
        }

        return maxAngle
    }

    fun findTerrainHit(
        elevationProvider: FallbackElevationProvider,
        rayStart: ArVector3d,
        rayDir: ArVector3d,
        offset: ArVector2d,
    ): ArVector3d? {
        val posCamSeaLevel = ArVector3d(rayStart.x, 0f, rayStart.z)
        val earthRadius = 6_366_743.0f
        val centerEarth = ArVector3d(rayStart.x, -earthRadius, rayStart.z)

        // Dividing by the horizontal length makes each step 75 m horizontally; dzNorm becomes the
        // climb per horizontal metre.
        val lineLen0 = sqrt(rayDir.x.toDouble().pow(2) + rayDir.z.toDouble().pow(2))
        val dxNorm = rayDir.x / lineLen0
        val dyNorm = rayDir.z / lineLen0
        val dzNorm = rayDir.y / lineLen0

        // Inside the box, one bound distance per axis is negative, so max keeps the one ahead and
        // min keeps the axis left first; a zero direction gives infinity there.
        val maxSteps =
            min(
                max(
                    -(rayStart.x - (BOUNDS_MIN.x + offset.x)) / dxNorm,
                    (BOUNDS_MAX.x + offset.x - rayStart.x) / dxNorm,
                ),
                max(
                    (BOUNDS_MIN.y + offset.y - rayStart.z) / dyNorm,
                    -(rayStart.z - (BOUNDS_MAX.y + offset.y)) / dyNorm,
                ),
            )

        val horizonSampleSpacing = 75.0
        // Samples start at i = 2, so fewer than three steps in the box means no loop and null.
        val iMax = (maxSteps / horizonSampleSpacing).toInt()

        val dxSample = dxNorm * horizonSampleSpacing
        val dySample = dyNorm * horizonSampleSpacing
        val dzSample = dzNorm * horizonSampleSpacing

        for (i in 2..<iMax) {
            val px = (rayStart.x + i * dxSample).toFloat()
            val py = (rayStart.y + i * dzSample).toFloat()
            val pz = rayStart.z + i.toFloat() * dySample.toFloat()

            val posSample =
                Coord(
                    CoordinateSystemIdentifiers.EPSG2056(),
                    (px - offset.x).toDouble(),
                    (pz - offset.y).toDouble(),
                    0.0,
                )

            val elevation = elevationProvider.getElevationAt(posSample) ?: 0.0

            val posRaised =
                ArVector3d(
                    px,
                    elevation.toFloat(),
                    pz,
                )

            // Both points are curved from the same reference, so the 15 m test compares them on
            // the sphere while the py test compares flat heights.
            val posRaisedCurved = curvedPosition(posCamSeaLevel, posRaised, centerEarth)

            val posSamplePoiCurved = curvedPosition(posCamSeaLevel, ArVector3d(px, py, pz), centerEarth)

            // The first sample within 15 m of the terrain, or at or below it, wins, so the nearest
            // hit is returned, uncurved, with terrain elevation.
            if (ArVectorMath.magnitude3d(ArVectorMath.subtractVector3d(posRaisedCurved, posSamplePoiCurved)) < 15 ||
                py <= elevation.toFloat()
            ) {
                return posRaised
            }
        }

        return null
    }
}
