/*
 * Reports whether every Java reflection object behind a callable is accessible, choosing which
 * lookups to run by the callable's kind; a lookup that yields null counts as accessible.
 */
package app.reflection

import fh.b_2
import fh.g_2
import fh.h_2
import fh.l_2
import ih.n0_2
import java.lang.reflect.AccessibleObject

fun b_2<*>.isCallableAccessible(): Boolean {
    // Resolved lazily, so checking stops at the first member that is not accessible
    val accessibleObjects: List<() -> AccessibleObject?> = when (this) {
        is h_2<*> -> {
            listOf({ toJavaField }, { toJavaGetter }, { toJavaSetter })
        }

        is l_2<*> -> {
            listOf({ toJavaField }, { toJavaGetter })
        }

        is l_2.b_2<*> -> {
            listOf({ b().toJavaField }, { toJavaMethod })
        }

        is h_2.a_2<*> -> {
            listOf({ b().toJavaField }, { toJavaMethod })
        }

        is g_2<*> -> {
            listOf({ toJavaMethod }, { n0_2.b(this)?.p()?.b() as? AccessibleObject }, { toJavaConstructor() })
        }

        else -> {
            // Unsupported callable kinds throw before any lookup runs.
            throw UnsupportedOperationException("Unknown callable: $this (${javaClass})")
        }
    }

    // all stops at the first false. For example, an accessible field with an inaccessible getter
    // returns false, and the setter is never resolved.
    return accessibleObjects.all { resolve ->
        val accessibleObject = resolve()
        accessibleObject == null || accessibleObject.isAccessible
    }
}
