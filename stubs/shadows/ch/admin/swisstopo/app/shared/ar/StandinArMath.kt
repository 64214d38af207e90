// Stand-in for the AR maths of the native library libswisstopo_app_shared (ArHelper, ArPoiHelper):
// vector and quaternion arithmetic, the transforms that place the LV95 scene around the camera, and
// the choice of POIs worth labelling (in range, ranked by score over distance) and of those seen
// above the horizon.
package ch.admin.swisstopo.app.shared.ar

import kotlin.math.*

object StandinArMath {
    fun cross(a: ArVector3d, b: ArVector3d) = ArVector3d(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x)
    fun dot(a: ArVector3d, b: ArVector3d) = a.x * b.x + a.y * b.y + a.z * b.z
    fun dot(a: ArVector2d, b: ArVector2d) = a.x * b.x + a.y * b.y
    fun magnitude(v: ArVector2d) = sqrt(v.x * v.x + v.y * v.y)

    /** Angle in radians about a unit (or any non-zero) axis. */
    fun quaternion(a: ArAngleAxis): ArQuaternion {
        val len = sqrt(dot(a.axis, a.axis)).takeIf { it > 0f } ?: return ArQuaternion(1f, 0f, 0f, 0f)
        val s = sin(a.angle / 2) / len
        return ArQuaternion(cos(a.angle / 2), a.axis.x * s, a.axis.y * s, a.axis.z * s)
    }

    fun rotate(v: ArVector3d, q: ArQuaternion): ArVector3d {
        // v' = v + 2w(u x v) + 2(u x (u x v)), u = (x, y, z)
        val u = ArVector3d(q.x, q.y, q.z)
        val t = cross(u, v).let { ArVector3d(2 * it.x, 2 * it.y, 2 * it.z) }
        val c = cross(u, t)
        return ArVector3d(v.x + q.w * t.x + c.x, v.y + q.w * t.y + c.y, v.z + q.w * t.z + c.z)
    }

    /** Signed angle from a to b in degrees, (-180, 180]. */
    fun angle2d(a: ArVector2d, b: ArVector2d): Float =
        Math.toDegrees(atan2((a.x * b.y - a.y * b.x).toDouble(), dot(a, b).toDouble())).toFloat()

    /** Angle from vec1 to vec2 in the horizontal (x, y) plane, 0..360 degrees. */
    fun angleChange(a: ArVector3d, b: ArVector3d): Float = (angle2d(ArVector2d(a.x, a.y), ArVector2d(b.x, b.y)) + 360f) % 360f

    fun horizontal(a: ArVector3d, b: ArVector3d): Float = angle2d(ArVector2d(a.x, a.y), ArVector2d(b.x, b.y))

    /** Difference of the elevation angles (above the x-y plane) of the two vectors, degrees. */
    fun vertical(a: ArVector3d, b: ArVector3d): Float {
        fun elev(v: ArVector3d) = Math.toDegrees(atan2(v.z.toDouble(), hypot(v.x.toDouble(), v.y.toDouble())))
        return (elev(b) - elev(a)).toFloat()
    }

    /**
     * Places the LV95/ENU scene in the camera's frame: the device orientation, the heading (about the
     * up axis) and tilt (about east) corrections in degrees, then the shift that brings the camera's
     * corrected LV95 position to the origin (the caller adds the camera's own pose after these).
     */
    fun transformations(orientation: ArDeviceOrientation, cameraPosition: ArVector3d, arCoordinate: ArCoordinate, heading: Float, tilt: Float,
                        altitude: Float, east: Float, north: Float): ArrayList<ArTransformationObject> {
        val deviceAngle = when (orientation) {
            ArDeviceOrientation.PORTRAIT -> 0f
            ArDeviceOrientation.LANDSCAPE_LEFT -> (PI / 2).toFloat()
            ArDeviceOrientation.LANDSCAPE_RIGHT -> (-PI / 2).toFloat()
        }
        fun rotation(angle: Float, axis: ArVector3d) = ArTransformationObject(ArTransformationType.ROTATION, quaternion(ArAngleAxis(angle, axis)), null, null)
        return arrayListOf(
            rotation(deviceAngle, ArVector3d(0f, 0f, 1f)),
            rotation(Math.toRadians(heading.toDouble()).toFloat(), ArVector3d(0f, 1f, 0f)),
            rotation(Math.toRadians(tilt.toDouble()).toFloat(), ArVector3d(1f, 0f, 0f)),
            // ENU east -> x, up -> y, north -> -z (the AR camera's frame)
            ArTransformationObject(ArTransformationType.TRANSLATION, null, ArTranslation(
                -(arCoordinate.east + east).toFloat(),
                -(arCoordinate.elevation + altitude).toFloat(),
                (arCoordinate.north + north).toFloat()
            ), null),
        )
    }

    private fun distance(p: ArPoiFilterModel, c: ArCoordinate) = hypot(p.coordinate.east - c.east, p.coordinate.north - c.north)

    /** POIs within 50 km, the 150 with the best score per kilometre. */
    fun possible(pois: List<ArPoiFilterModel>, c: ArCoordinate): ArrayList<Long> = ArrayList(
        pois.indices.filter { distance(pois[it], c) <= MAX_RANGE }
            .sortedByDescending { (pois[it].globalScore + pois[it].localScore) / max(1.0, distance(pois[it], c) / 1000.0) }
            .take(MAX_POSSIBLE).map { it.toLong() }
    )

    /** Of the possible POIs, those not more than 2° below the horizon seen from the user; fewer labels outside panorama mode. */
    fun visible(pois: List<ArPoiFilterModel>, c: ArCoordinate, isPanorama: Boolean): ArrayList<Long> = ArrayList(
        possible(pois, c).filter {
            val p = pois[it.toInt()]
            val d = max(1.0, distance(p, c))
            Math.toDegrees(atan2(p.coordinate.elevation - c.elevation - d * d / (2 * 6_371_000.0), d)) >= -2.0
        }.take(if (isPanorama) 60 else 30)
    )

    private const val MAX_RANGE = 50_000.0
    private const val MAX_POSSIBLE = 150
}
