/*
 * Holds the settings attached to a Java type use and builds changed copies of them, passing the
 * first, fifth and sixth fields on to y_2. The overrides a, b and c return those three fields. k,
 * d, withIsRaw and withFlexibility each return a copy with one field replaced or extended.
 */
package typeattributes

import typeattributes.c_2

import fj.o0_2
import fj.r1_2
import fj.y_2

import oh.f1_2

data class JavaTypeAttributes(val howThisTypeIsUsed: r1_2, val flexibility: c_2 = c_2.INFLEXIBLE, val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
                                        val visitedTypeParameters: Set<f1_2>? = null, val defaultType: o0_2? = null) : y_2(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    /**
     * Creates new instance of [JavaTypeAttributes] indicating if it's a raw type or not
     */
    fun withIsRaw(isRaw: Boolean): JavaTypeAttributes {
        return copy(isRaw = isRaw)
    }

    override fun a(): o0_2? {
        return defaultType
    }

    override fun b(): r1_2 {
        return howThisTypeIsUsed
    }

    override fun c(): Set<f1_2>? {
        return visitedTypeParameters
    }

    override fun k(defaultType: o0_2?): JavaTypeAttributes {
        return copy(defaultType = defaultType)
    }

    override fun d(typeParameter: f1_2): JavaTypeAttributes {
        // A null set becomes a one-element set; otherwise the parameter is added, giving a new
        // set.
        return copy(visitedTypeParameters = if (visitedTypeParameters != null) visitedTypeParameters + typeParameter else setOf(typeParameter))
    }

    fun withFlexibility(flexibility: c_2): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }

    /**
     * visitedTypeParameters is left out of the comparison, and howThisTypeIsUsed and flexibility
     * are compared by identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.defaultType == defaultType && other.howThisTypeIsUsed === howThisTypeIsUsed && other.flexibility === flexibility
                && other.isRaw == isRaw && other.isForAnnotationParameter == isForAnnotationParameter
    }

    override fun hashCode(): Int {
        val result = defaultType?.hashCode() ?: 0
        // Each step adds result*31 to result, giving result*32 plus the next hash;
        // visitedTypeParameters is skipped here to stay consistent with equals.
        val result2 = result + (result * 31 + howThisTypeIsUsed.hashCode())
        val result3 = result2 + (result2 * 31 + flexibility.hashCode())
        val result4 = result3 + (result3 * 31 + (if (isRaw) 1 else 0))
        return result4 + (result4 * 31 + (if (isForAnnotationParameter) 1 else 0))
    }
}
