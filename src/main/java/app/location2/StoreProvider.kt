/*
 * Calls the producer on each invoke and casts its result to i1_2, throwing when it is another
 * type.
 */
package app.location2

import androidx.lifecycle.i1_2
import yg.s_2

class StoreProvider(private val storeProducer: Function0<*>) : s_2<i1_2>(0),
    Function0<i1_2> {
    override fun invoke(): i1_2 {
        return storeProducer.invoke() as i1_2
    }
}
