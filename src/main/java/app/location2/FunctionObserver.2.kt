/*
 * Wraps a one-argument function so each a() call forwards the changed value to it, while equality
 * and hashing follow the wrapped function, so any j0_2 and k_2 exposing the same function compares
 * equal.
 */
package app.location2

import androidx.lifecycle.j0_2
import jg.d_2
import yg.k_2

class FunctionObserver<T>(private val function: Function1<T, Unit>) : j0_2<T>, k_2 {
    override fun a(changedValue: T) {
        function.invoke(changedValue)
    }

    override fun c(): d_2<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        if (other !is j0_2<*> || other !is k_2) {
            return false
        }

        val thisAn = c()
        val thatAn = other.c()
        return thisAn == thatAn
    }

    override fun hashCode(): Int {
        return c().hashCode()
    }
}
