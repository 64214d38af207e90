package app.reflection

import fh.c_2
import fh.e_2
import fh.o_2
import fh.p_2
import ih.c0_2
import ih.f0_2
import oh.f_2
import yg.j0_2

/**
 * Calculates runtime JVM representation of the given Kotlin [e_2] after type erasure.
 * For example, the erasure of `Collection<String>` is Java interface `Collection`, and the erasure of `List<*>` is `List`.
 *
 * @throws f0_2 if the given type is not supported by this reflection.
 */
internal fun e_2.classifierErasure(): c_2<*> =
    when (this) {
        is c_2<*> -> this
        is p_2 -> {
            val upperBounds = upperBounds

            // Given several bounds, choose the first one which resolves to a class that's neither an interface nor an annotation class.
            val firstClassBound = upperBounds.firstOrNull { bound ->
                val boundClassifier = (bound as c0_2).f().V0().s()
                boundClassifier is oh.e_2 &&
                        boundClassifier.u() != f_2.INTERFACE && boundClassifier.u() != f_2.ANNOTATION_CLASS
            }

            (firstClassBound ?: upperBounds.firstOrNull())?.typeErasure() ?: j0_2.b(Any::class.java)
        }
        else -> throw f0_2("Cannot calculate JVM erasure for type: $this")
    }

/**
 * Calculates runtime JVM representation of the given Kotlin [o_2] after type erasure.
 * For example, the erasure of `Collection<String>` is Java interface `Collection`, and the erasure of `List<*>` is `List`.
 *
 * @throws f0_2 if the given type is not supported by this reflection.
 */
internal fun o_2.typeErasure(): c_2<*> =
    (d() ?: throw f0_2("Cannot calculate JVM erasure for type: ${this}")).classifierErasure()
