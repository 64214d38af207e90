/*
 * Resolves the lazy reference through z0_2.a on each call and returns t() of the result.
 */
package app.location2

import androidx.lifecycle.h1_2
import androidx.lifecycle.i1_2
import i5.z0_2
import jg.j_2
import yg.s_2

class FactoryProvider(private val lazy: j_2<i1_2>) : s_2<h1_2>(0),
    Function0<h1_2> {
    override fun invoke(): h1_2 {
        return z0_2.a(lazy).t()
    }
}
