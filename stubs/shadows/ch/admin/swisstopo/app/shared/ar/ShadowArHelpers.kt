// Robolectric shadows serving the native statics of ArHelper and ArPoiHelper (libswisstopo_app_shared)
// through StandinArMath.
package ch.admin.swisstopo.app.shared.ar

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ArHelper::class)
class ShadowArHelper {
    companion object {
        @JvmStatic @Implementation
        fun transformationMatricesFor(deviceOrientation: ArDeviceOrientation, cameraPosition: ArVector3d, cameraOrientation: ArQuaternion, arCoordinate: ArCoordinate,
                                      headingCorrection: Float, tiltCorrection: Float, altitudeCorrection: Float, positionEastCorrection: Float,
                                      positionNorthCorrection: Float): ArrayList<ArTransformationObject> =
            StandinArMath.transformations(deviceOrientation, cameraPosition, arCoordinate, headingCorrection, tiltCorrection, altitudeCorrection,
                positionEastCorrection, positionNorthCorrection)
        @JvmStatic @Implementation fun rotateVectorByQuaternion(vec: ArVector3d, q: ArQuaternion): ArVector3d = StandinArMath.rotate(vec, q)
        @JvmStatic @Implementation fun angleChange(vec1: ArVector3d, vec2: ArVector3d): Float = StandinArMath.angleChange(vec1, vec2)
        @JvmStatic @Implementation fun angleAxisToQuaternion(angleAxis: ArAngleAxis): ArQuaternion = StandinArMath.quaternion(angleAxis)
        @JvmStatic @Implementation fun calcHorizontalScrollingAngle(vec1: ArVector3d, vec2: ArVector3d): Float = StandinArMath.horizontal(vec1, vec2)
        @JvmStatic @Implementation fun calcVerticalScrollingAngle(vec1: ArVector3d, vec2: ArVector3d): Float = StandinArMath.vertical(vec1, vec2)
        @JvmStatic @Implementation fun calcScrollingAngle2d(vec1: ArVector2d, vec2: ArVector2d): Float = StandinArMath.angle2d(vec1, vec2)
        @JvmStatic @Implementation fun crossProduct(vec1: ArVector3d, vec2: ArVector3d): ArVector3d = StandinArMath.cross(vec1, vec2)
        @JvmStatic @Implementation fun dotProduct3d(vec1: ArVector3d, vec2: ArVector3d): Float = StandinArMath.dot(vec1, vec2)
        @JvmStatic @Implementation fun dotProduct2d(vec1: ArVector2d, vec2: ArVector2d): Float = StandinArMath.dot(vec1, vec2)
        @JvmStatic @Implementation fun calcMagnitude(vec: ArVector2d): Float = StandinArMath.magnitude(vec)
    }
}

@Implements(ArPoiHelper::class)
class ShadowArPoiHelper {
    companion object {
        @JvmStatic @Implementation
        fun filterPossiblePois(pois: ArrayList<ArPoiFilterModel>, coordinate: ArCoordinate): ArrayList<Long> = StandinArMath.possible(pois, coordinate)
        @JvmStatic @Implementation
        fun filterVisiblePois(pois: ArrayList<ArPoiFilterModel>, coordinate: ArCoordinate, isPanorama: Boolean): ArrayList<Long> =
            StandinArMath.visible(pois, coordinate, isPanorama)
    }
}
