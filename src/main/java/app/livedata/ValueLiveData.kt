package app.livedata

import androidx.lifecycle.f0_2

open class ValueLiveData<T>(initialValue: T) : f0_2<T>(initialValue) {
    /**
     * Returns exactly what the superclass returns, typed as T.
     */
    override fun h(): T {
        return super.h()
    }
}
