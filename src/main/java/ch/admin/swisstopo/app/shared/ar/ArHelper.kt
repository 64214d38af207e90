package ch.admin.swisstopo.app.shared.ar

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every function here is a static external on the companion, so callers need no instance. CppProxy
 * only wraps handles created natively.
 */
abstract class ArHelper {
    companion object {
        /**
         * Transforms VRC_STANDARD to real world coordinates using a ENU coordinate system
         *
         * @param deviceOrientation
         * @param cameraPosition position of camera and line model
         * @param cameraOrientation orientationQ of phone with screen towards 'north' and portrait orientation to 'east'
         * @param arCoordinate location of camera in ENU coordinates
         *
         * @return ArrayList<ArTransformationObject>
         */
        @JvmStatic
        external fun transformationMatricesFor(deviceOrientation: ArDeviceOrientation, cameraPosition: ArVector3d, cameraOrientation: ArQuaternion, arCoordinate: ArCoordinate, headingCorrection: Float, tiltCorrection: Float, altitudeCorrection: Float, positionEastCorrection: Float, positionNorthCorrection: Float): ArrayList<ArTransformationObject>

        /**
         * Rotates a vector using a Quaternion around an axis. Works since rotation quaternion length is 1 (normal)
         *
         * @param vec vector to rotate
         * @param q rotation quaternion used for rotation
         *
         * @return rotated vector
         */
        @JvmStatic
        external fun rotateVectorByQuaternion(vec: ArVector3d, q: ArQuaternion): ArVector3d

        /**
         * Returns angle between to 3d vectors
         *
         * @param vec1 first vector
         * @param vec2 second vector
         *
         * @return angle between vectors (between 0 - 360 degrees)
         */
        @JvmStatic
        external fun angleChange(vec1: ArVector3d, vec2: ArVector3d): Float

        /**
         * Converts an angle-axis rotation to a rotation quaternion
         *
         * @param angleAxis angle axis object parsed to quaternion
         *
         * @return rotation quaternion
         */
        @JvmStatic
        external fun angleAxisToQuaternion(angleAxis: ArAngleAxis): ArQuaternion

        /**
         * This and the next two angle functions are undocumented. Go by the native implementation
         * rather than the name.
         */
        @JvmStatic
        external fun calcHorizontalScrollingAngle(vec1: ArVector3d, vec2: ArVector3d): Float

        @JvmStatic
        external fun calcVerticalScrollingAngle(vec1: ArVector3d, vec2: ArVector3d): Float

        /**
         * This is the 2D counterpart and takes ArVector2d, not ArVector3d.
         */
        @JvmStatic
        external fun calcScrollingAngle2d(vec1: ArVector2d, vec2: ArVector2d): Float

        /**
         * Argument order matters for a cross product: swapping vec1 and vec2 negates the result.
         */
        @JvmStatic
        external fun crossProduct(vec1: ArVector3d, vec2: ArVector3d): ArVector3d

        @JvmStatic
        external fun dotProduct3d(vec1: ArVector3d, vec2: ArVector3d): Float

        @JvmStatic
        external fun dotProduct2d(vec1: ArVector2d, vec2: ArVector2d): Float

        /**
         * Only a 2D overload exists.
         */
        @JvmStatic
        external fun calcMagnitude(vec: ArVector2d): Float
    }

    /**
     * The constructor is private, so only native code creates this proxy. nativeRef must be
     * non-zero.
     */
    class CppProxy private constructor(nativeRef: Long) : ArHelper() {
        private val destroyed: AtomicBoolean = AtomicBoolean(false)
        private val nativeRef: Long

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
