/*
 * Builds a reflective function object for a lambda from the kotlin.Metadata annotation on its
 * class, decoding data1 and data2 into a name resolver and proto. These go to n0_2.h together with
 * the type table, the metadata version and LoadFunctionReference.
 */
package app.reflection

import fh.g_2
import ih.n0_2
import ih.o_2
import jg.d_2
import mi.e_2
import bj.v_2
import ii.i_2
import oh.z0_2
import xg.p_2
import yg.j0_2
import yg.m_2
import kotlin.Metadata

internal fun <R> d_2<out R>.reflectLambda(): g_2<R>? {
    val metadataAnnotation = javaClass.getAnnotation(Metadata::class.java) ?: return null

    // Returns null for lambdas without metadata or with empty data1, before any decoding.
    val data1 = metadataAnnotation.data1.takeIf { it.isNotEmpty() } ?: return null
    val (nameResolver, proto) = mi.i_2.j(data1, metadataAnnotation.data2)

    val typeTable = proto.n0()
    val metadataVersion = e_2(metadataAnnotation.metadataVersion, (metadataAnnotation.extraInt and 8) != 0)

    val descriptor = n0_2.h(
        javaClass, proto, nameResolver, ki.g_2(typeTable), metadataVersion, LoadFunctionReference
    )

    @Suppress("UNCHECKED_CAST")
    return o_2(ih.f_2.r, descriptor) as g_2<R>
}

@Suppress("DEPRECATION")
private object LoadFunctionReference : m_2(2), p_2<v_2, i_2, z0_2> {
    override fun f(): fh.f_2 = j0_2.b(v_2::class.java)

    override fun getName(): String = "loadFunction"

    /**
     * The JVM signature string of loadFunction, taking a ProtoBuf$Function and returning a
     * SimpleFunctionDescriptor.
     */
    override fun m(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)" +
                "Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    /**
     * Delegates directly to j on the first argument.
     */
    override fun s(p1: v_2, p2: i_2): z0_2 = p1.j(p2)
}
