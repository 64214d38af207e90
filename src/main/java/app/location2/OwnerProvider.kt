/*
 * Returns the stored q_2 owner unchanged on every call.
 */
package app.location2

import i5.q_2
import yg.s_2

class OwnerProvider(private val owner: q_2) : s_2<q_2>(0), Function0<q_2> {
    override fun invoke(): q_2 = owner
}
