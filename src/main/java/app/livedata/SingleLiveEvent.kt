package app.livedata

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.i0_2
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : i0_2<T>() {

    private val pending = AtomicBoolean(false)

    override fun l(owner: LifecycleOwner, observer: Observer<in T>) {
        if (j())
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")

        super.l(owner) { value -> notifyIfPending(observer, value) }
    }

    private fun notifyIfPending(observer: Observer<in T>, value: T) {
        // compareAndSet delivers each value at most once, even when several observers race for it.
        if (pending.compareAndSet(true, false))
            observer.onChanged(value)
    }

    override fun r(value: T) {
        // Set first so any delivery triggered by super.r finds pending true.
        pending.set(true)
        super.r(value)
    }
}
