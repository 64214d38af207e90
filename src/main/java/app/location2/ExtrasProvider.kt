/*
 * Returns the producer's result cast to a_2 when a producer exists and gives non-null; otherwise
 * it resolves the lazy reference and takes q() from an m_2, else a_2.b_2.c.
 */
package app.location2

import androidx.lifecycle.i1_2
import androidx.lifecycle.m_2
import i5.z0_2
import jg.j_2
import p5.a_2
import yg.s_2

class ExtrasProvider(
    private val producer: Function0<*>?,
    private val lazy: j_2<i1_2>,
) : s_2<a_2>(0), Function0<a_2> {
    override fun invoke(): a_2 {
        return (producer?.invoke() as a_2?)
            ?: (z0_2.a(lazy).let { owner ->
                if (owner is m_2) owner.q()
                else a_2.b_2.c
            })
    }
}
