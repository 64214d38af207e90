/*
 * Vector, quaternion and 4x4 matrix helpers for AR geometry. All of them sit in the companion
 * object, and most are extensions on ArVector2d, ArVector3d, ArQuaternion, Float or FloatArray
 * that return new values. The matrix helpers applyTranslation, applyRotation and applyScaling,
 * reached through applyTransformation, instead change the caller's 16-element array in place.
 * android.opengl.Matrix reads that array column-major, so the translation lies at indices 12 to
 * 14. rayTriangleIntersection and angleBetweenInPlane are built from the FloatArray and ArVector3d
 * primitives.
 */
package app.ar.math

import android.opengl.Matrix
import ch.admin.swisstopo.app.shared.ar.ArQuaternion
import ch.admin.swisstopo.app.shared.ar.ArTransformationObject
import ch.admin.swisstopo.app.shared.ar.ArTransformationType
import ch.admin.swisstopo.app.shared.ar.ArTranslation
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Holds no state; every member is in the companion object, so callers use
 * ArVectorMath.someFunction or import the extensions.
 */
class ArVectorMath {
    companion object {
        //============================================
        // ArFloat math
        //============================================

        fun Float.multiplyScalarByVector(other: ArVector3d): ArVector3d {
            return ArVector3d(
                x = other.x * this,
                y = other.y * this,
                z = other.z * this
            )
        }

        fun ArVector3d.scaleVector(other: Float): ArVector3d {
            return ArVector3d(
                x = this.x * other,
                y = this.y * other,
                z = this.z * other
            )
        }

        /**
         * The receiver is the scalar and the argument is the array, the reverse of scaleVector;
         * the result is a new array.
         */
        fun Float.scaleFloatArray(other: FloatArray): FloatArray = other.map { it * this }.toFloatArray()

        //============================================
        // ArMatrix math
        //============================================

        fun applyTranslation(matrix: FloatArray, tl: ArTranslation){
            // Adding to indices 12 to 14 shifts the translation column. For an affine matrix whose
            // last row is (0,0,0,1), this equals left-multiplying by a translation matrix, which
            // matches how applyRotation and applyScaling compose.
            return with(matrix){
                this[12] += tl.x
                this[13] += tl.y
                this[14] += tl.z
            }
        }

        fun FloatArray.negateArray(): FloatArray {
            return this.map { -it }.toFloatArray()
        }


        /**
         * Changes matrix in place and returns that same array. When the field for the chosen type
         * is null, the matrix comes back unchanged. Because every branch left-multiplies, applying
         * a list of transformations in order makes each later one act on the result of the earlier
         * ones.
         */
        fun applyTransformation(transformation: ArTransformationObject, matrix: FloatArray): FloatArray{
            return when(transformation.type) {
                ArTransformationType.TRANSLATION -> {
                    transformation.translation?.let {
                        applyTranslation(matrix, it)
                        matrix
                    } ?: matrix
                }
                ArTransformationType.ROTATION -> {
                    transformation.rotation?.let {
                        applyRotation(matrix, it)
                        matrix
                    } ?: matrix
                }
                ArTransformationType.SCALING -> {
                    // Scaling takes only a single value, so it is always uniform on x, y and z.
                    transformation.scaling?.value?.let{
                        applyScaling(matrix, it)
                        matrix
                    } ?: matrix
                }
            }


        }


        //============================================
        // ArVector3d math
        //============================================

        fun ArVector3d.crossProduct(other: ArVector3d): ArVector3d {
            // Right-handed cross product. For example, (1,0,0) × (0,1,0) gives x = 0·0 − 0·1 = 0,
            // y = 0·0 − 1·0 = 0 and z = 1·1 − 0·0 = 1, the z axis.
            return ArVector3d(
                x = this.y * other.z - this.z * other.y,
                y = this.z * other.x - this.x * other.z,
                z = this.x * other.y - this.y * other.x
            )
        }

        /**
         * Reads only indices 0 to 2 of each array, so extra elements are ignored and shorter
         * arrays throw.
         */
        fun FloatArray.crossProductFloats(other: FloatArray): FloatArray{
            return floatArrayOf(
                this[1] * other[2] - this[2] * other[1],
                this[2] * other[0] - this[0] * other[2],
                this[0] * other[1] - this[1] * other[0]
            )
        }

        fun ArVector2d.divideVector2d( other: Float): ArVector2d{
            return ArVector2d(
                x = this.x / other,
                y = this.y / other,
            )
        }

        /**
         * The divisor is not checked, so dividing by 0 gives infinite or NaN components under
         * float rules instead of throwing.
         */
        fun ArVector3d.divideVector3d( other: Float): ArVector3d {
            return ArVector3d(
                x = this.x / other,
                y = this.y / other,
                z = this.z / other
            )
        }

        fun FloatArray.divideArray( other: Float): FloatArray = this.map{ it / other }.toFloatArray()

        // Plain forms of the extensions above, for callers that pass the receiver first.
        fun divide(a: FloatArray, w: Float): FloatArray = a.divideArray(w)
        /**
         * With its receiver, an extension compiles to the same JVM signature as a two-argument
         * function. Each JvmName here gives the plain form its own binary name so both can exist.
         */
        @JvmName("divideArrayOf") fun divideArray(a: FloatArray, w: Float): FloatArray = a.divideArray(w)
        @JvmName("normalizeArrayOf") fun normalizeArray(a: FloatArray): FloatArray = a.normalizeArray()
        @JvmName("crossProductOf") fun crossProduct(a: ArVector3d, b: ArVector3d): ArVector3d = a.crossProduct(b)
        @JvmName("normalize2dOf") fun normalize2d(a: ArVector2d): ArVector2d = a.normalize2d()
        @JvmName("multiplyQuaternionsOf") fun multiplyQuaternions(a: ArQuaternion, b: ArQuaternion): ArQuaternion = a.multiplyQuaternions(b)
        @JvmName("invertQuaternionOf") fun invertQuaternion(a: ArQuaternion): ArQuaternion = a.invertQuaternion()
        @JvmName("getRotationAngleOf") fun getRotationAngle(a: ArQuaternion): Float = a.getRotationAngle()
        @JvmName("subtractVector3dOf") fun subtractVector3d(a: ArVector3d, b: ArVector3d): ArVector3d = a.subtractVector3d(b)
        @JvmName("magnitude3dOf") fun magnitude3d(a: ArVector3d): Float = a.magnitude3d()
        @JvmName("scaleVectorOf") fun scaleVector(a: ArVector3d, f: Float): ArVector3d = a.scaleVector(f)
        @JvmName("normalize3dOf") fun normalize3d(a: ArVector3d): ArVector3d = a.normalize3d()
        @JvmName("addVector3dOf") fun addVector3d(a: ArVector3d, b: ArVector3d): ArVector3d = a.addVector3d(b)
        /**
         * Changes m in place, exactly as applyTranslation does.
         */
        fun translate(m: FloatArray, tl: ArTranslation) = applyTranslation(m, tl)

        fun ArVector3d.dotProduct(other: ArVector3d): Float {
            return this.x * other.x + this.y * other.y + this.z * other.z
        }

        /**
         * The receiver's length drives the loop, so other must have at least as many elements.
         */
        fun FloatArray.dotProductFloats(other: FloatArray): Float {
            return this.mapIndexed { index, value -> value * other[index] }.sum()
        }

        /**
         * get vectors along new basis
         * @param b1 the new unit vector along x axis
         * @param b2 the new unit vector along y axis
         * @param vectors list of vectors to transform
         * @return list of transformed vectors
         */
        fun transformVectors2d(b1: ArVector2d, b2: ArVector2d, vectors: List<ArVector2d>): List<ArVector2d> {
            // Each output component is the dot product of vec with b1 or with b2, which gives its
            // coordinates in the new basis when b1 and b2 are orthonormal. For example, b1 =
            // (0,1), b2 = (−1,0) and vec = (2,3) give (3, −2).
            val mat: FloatArray  = floatArrayOf(b1.x, b2.x, b1.y, b2.y)

            val transformedList = mutableListOf<ArVector2d>()

            for (vec in vectors) {
                transformedList.add(
                    ArVector2d(
                        mat[0] * vec.x + mat[2] * vec.y,
                        mat[1] * vec.x + mat[3] * vec.y
                    )
                )
            }

            return transformedList
        }


        fun ArQuaternion.getRotationAngle(): Float {
            // The standard roll term of a unit quaternion's Euler angles, in radians within [−π,
            // π]. For a 90° turn about x (w = x = √½), it gives atan2(1, 0) = π/2.
            return atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y)).toFloat()
        }


        /**
         * Subtracts each vector's component along planeNormal, which assumes planeNormal has unit
         * length, then normalizes. atan2(sin, cos) returns a signed angle in [−π, π]. A vector
         * parallel to the normal projects to zero and normalizes to NaN. For start (1,0,0), target
         * (0,1,0) and normal (0,0,1), it gives atan2(1, 0) = π/2.
         */
        fun angleBetweenInPlane(start: ArVector3d, target: ArVector3d, planeNormal: ArVector3d): Float {
            val startProj = start.subtractVector3d(start.dotProduct(planeNormal).multiplyScalarByVector(planeNormal)).normalize3d()
            val targetProj = target.subtractVector3d(target.dotProduct(planeNormal).multiplyScalarByVector(planeNormal)).normalize3d()

            return atan2(
                startProj.crossProduct(targetProj).dotProduct(planeNormal),
                startProj.dotProduct(targetProj)
            )
        }



        //============================================
        // ArQuaternion math
        //============================================

        fun ArQuaternion.invertQuaternion(): ArQuaternion {
            // The inverse is the conjugate divided by the squared norm, so for a unit quaternion
            // it is simply the conjugate. A zero quaternion returns ArQuaternion(1, 0, 0, 0)
            // instead of dividing by zero.
            val normSq = w * w + x * x + y * y + z * z
            if (normSq == 0.0f) {
                return ArQuaternion(1f, 0f, 0f, 0f)
            } else {
                return ArQuaternion(
                    w / normSq,
                    -x / normSq,
                    -y / normSq,
                    -z / normSq
                )
            }
        }

        /**
         * Hamilton product this·other, which is not commutative. For example, i·j: this =
         * (0,1,0,0) and other = (0,0,1,0) give z = 1, that is k.
         */
        fun ArQuaternion.multiplyQuaternions(other: ArQuaternion): ArQuaternion{
            return ArQuaternion(
                w = this.w * other.w - this.x * other.x - this.y * other.y - this.z * other.z,
                x = this.w * other.x + this.x * other.w + this.y * other.z - this.z * other.y,
                y = this.w * other.y - this.x * other.z + this.y * other.w + this.z * other.x,
                z = this.w * other.z + this.x * other.y - this.y * other.x + this.z * other.w
            )
        }




        //============================================
        // ArVector2d math
        //============================================
        fun ArVector2d.magnitude2d(): Float{
            return sqrt((this.x*this.x + this.y*this.y).toDouble()).toFloat()
        }

        fun ArVector3d.magnitude3d():Float{
            return sqrt((this.x*this.x + this.y*this.y + this.z*this.z).toDouble()).toFloat()
        }

        fun FloatArray.magnitudeArray():Float{
            return sqrt(this.map { (it * it) }.sum().toDouble()).toFloat()
        }

        fun ArVector3d.subtractVector3d(other: ArVector3d): ArVector3d {
            return ArVector3d(
                x = this.x - other.x,
                y = this.y - other.y,
                z = this.z - other.z
            )
        }

        fun FloatArray.subtractArrays(other: FloatArray): FloatArray = this.mapIndexed { index, element -> element - other[index] }.toFloatArray()

        fun ArVector2d.normalize2d(): ArVector2d{
            // A zero vector divides 0 by 0 and yields NaN components. The same holds for
            // normalize3d and normalizeArray.
            return this.divideVector2d(this.magnitude2d())
        }

        fun ArVector3d.normalize3d(): ArVector3d {
            return this.divideVector3d(this.magnitude3d())
        }

        fun FloatArray.normalizeArray(): FloatArray {
            return this.divideArray(this.magnitudeArray())
        }


        fun ArVector3d.addVector3d(other: ArVector3d): ArVector3d {
            return ArVector3d(
                x = this.x + other.x,
                y = this.y + other.y,
                z = this.z + other.z
            )
        }

        fun FloatArray.addArrays(other: FloatArray): FloatArray = this.mapIndexed { index, element -> element + other[index] }.toFloatArray()


        // Rotation matrix built as the product of the left and right quaternion multiplication matrices
        fun quaternionToMatrix(q: ArQuaternion): FloatArray {
            // The exact != 1.0f test means nearly unit quaternions are still rescaled. A zero
            // quaternion gives len 0 and a NaN matrix.
            val len = sqrt(q.w * q.w + q.x * q.x + q.y * q.y + q.z * q.z)

            val q = if (len != 1.0f) {
                ArQuaternion(q.w/len, q.x/len, q.y/len, q.z/len)
            } else {
                q
            }
            // multiplyMM reads these literals column-major, so each group of four is a column. The
            // product's bottom-right entry is w² + x² + y² + z², which is 1 after normalization,
            // and the rest of the last row and column cancel to 0.
            val qLeft = floatArrayOf(
                q.w, -q.z, q.y, -q.x,
                q.z, q.w, -q.x, -q.y,
                -q.y, q.x, q.w, -q.z,
                q.x, q.y, q.z, q.w
            )

            val qRight = floatArrayOf(
                q.w, -q.z, q.y, q.x,
                q.z, q.w, -q.x, q.y,
                -q.y, q.x, q.w, q.z,
                -q.x, -q.y, -q.z, q.w
            )

            val tempMatrix = FloatArray(16)

            // multiplyMM must not write into one of its inputs, hence the separate result array.
            // applyRotation and applyScaling copy their result back for the same reason.
            Matrix.multiplyMM(tempMatrix, 0, qLeft, 0, qRight, 0)

            return tempMatrix
        }


        // Returns the distance t along the ray to the hit point, or -1 if there is no hit
        fun rayTriangleIntersection(rO: FloatArray, rD: FloatArray, vA: FloatArray, vB: FloatArray, vC: FloatArray): Float{
            // Möller–Trumbore test. t is measured in multiples of rD, so it is a distance only
            // when rD has unit length. For example, origin (0,0,−1), direction (0,0,1) and
            // triangle A (0,0,0), B (1,0,0), C (0,1,0) give det −1, u 0, v 0 and t 1, a hit at A.
            val ab: FloatArray = vB.subtractArrays(vA)
            val ac: FloatArray = vC.subtractArrays(vA)

            val pV: FloatArray = rD.crossProductFloats(ac)
            val det: Float = ab.dotProductFloats(pV)

            // Float.MIN_VALUE is the smallest positive float, so only a determinant of exactly ±0
            // is rejected. That case is a ray parallel to the triangle's plane.
            if (det < Float.MIN_VALUE && det > -Float.MIN_VALUE) return -1.0f
            val invDet: Float = 1.0f / det

            val tV: FloatArray = rO.subtractArrays(vA)
            val u: Float = tV.dotProductFloats(pV) * invDet

            val qV: FloatArray = tV.crossProductFloats(ab)
            val v: Float = rD.dotProductFloats(qV) * invDet
            val t: Float = ac.dotProductFloats(qV) * invDet

            // u and v are barycentric weights of B and C; each must lie in [0, 1]. -1 is the
            // no-hit value, also for a triangle behind the ray's origin (negative t).
            return if (u < 0.0f || u > 1.0f || v < 0.0f || u + v > 1.0f || t < 0.0f) -1.0f else t
        }


        //============================================
        // ArMatrix Transformations
        //============================================
        fun applyRotation(matrix: FloatArray, q: ArQuaternion) {
            // Left-multiplies, so the rotation acts after the existing transform and also rotates
            // the translation stored at indices 12 to 14.
            val qMatrix = quaternionToMatrix(q)
            val result = FloatArray(16)
            Matrix.multiplyMM(result, 0, qMatrix, 0, matrix, 0)
            result.copyInto(matrix)
        }


        fun applyScaling(matrix: FloatArray, scale: Float) {
            // A diagonal matrix reads the same in row-major or column-major order.
            // Left-multiplying by it also scales the existing translation.
            val scaleMatrix = floatArrayOf(
                scale, 0f, 0f, 0f,
                0f, scale, 0f, 0f,
                0f, 0f, scale, 0f,
                0f, 0f, 0f, 1f
            )
            val result = FloatArray(16)
            Matrix.multiplyMM(result, 0, scaleMatrix, 0, matrix, 0)
            result.copyInto(matrix)
        }

    }

}
