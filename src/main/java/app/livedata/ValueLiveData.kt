/*
 * LiveData seeded with an initial value, whose getValue casts the nullable result to T.
 */
package app.livedata

import androidx.lifecycle.LiveData

open class ValueLiveData<T>(initialValue: T) : LiveData<T>(initialValue) {
    override fun getValue(): T {
        return super.getValue() as T
    }
}
