/*
 * A LiveData that queues every value set and hands each one to the observer in order, instead of
 * keeping only the latest.
 */
package app.util2

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner
import java.util.LinkedList
import java.util.Queue

class QueuedLiveEvent<T> : MutableLiveData<T>() {
    companion object

    private val pending: Queue<T> = LinkedList()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if ( hasActiveObservers() ) {
            Log.w("QueuedLiveEvent", "Multiple observers registered but only one will be notified of changes." )
        }
        // The observer is wrapped, so the null update never reaches it, and each emission drains
        // the whole queue.
        super.observe(owner) { drainPending(observer) }
    }

    private fun drainPending(observer: Observer<in T>) {
        while (!pending.isEmpty()) {
            observer.onChanged(pending.poll())
        }
    }

    // Values are queued; the null update only triggers the observer to drain the queue
    override fun setValue(t: T) {
        pending.add(t)
        super.setValue(null)
    }
}
