/*
 * Returns a value on demand: it resolves the lazy reference through z0_2.a and takes p() from the
 * result when that is an m_2, otherwise p() on the stored owner.
 */
package app.location2

import androidx.lifecycle.i1_2
import androidx.lifecycle.m_2
import i5.q_2
import i5.z0_2
import jg.j_2
import yg.s_2

class DefaultFactoryProvider2(
    private val owner: q_2,
    private val lazy: j_2<i1_2>
) : s_2<androidx.lifecycle.g1_2.c_2>(0), Function0<androidx.lifecycle.g1_2.c_2> {
    override fun invoke(): androidx.lifecycle.g1_2.c_2 {
        return (z0_2.a(lazy).let { owner ->
            if (owner is m_2) owner.p()
            else null
        }) ?: owner.p()
    }
}
