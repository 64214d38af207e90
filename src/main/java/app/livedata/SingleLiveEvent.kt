/*
 * LiveData that hands each value set to an observer at most once. setValue raises a pending flag,
 * and the wrapping observer atomically clears it before forwarding, so a later subscriber does not
 * get the stored value replayed.
 */
package app.livedata

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers())
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")

        super.observe(owner) { value -> notifyIfPending(observer, value) }
    }

    private fun notifyIfPending(observer: Observer<in T>, value: T) {
        // With several observers, only the one that wins this compare-and-set receives the value.
        if (pending.compareAndSet(true, false))
            observer.onChanged(value)
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }
}
