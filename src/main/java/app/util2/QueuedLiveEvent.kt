package app.util2

import android.util.Log
import androidx.lifecycle.i0_2
import androidx.lifecycle.j0_2
import androidx.lifecycle.x_2
import java.util.LinkedList
import java.util.Queue

class QueuedLiveEvent<T> : i0_2<T>() {
    companion object

    /**
     * Values wait here in arrival order. poll removes each one, so a value reaches only one
     * observer.
     */
    private val pending: Queue<T> = LinkedList()

    override fun l(owner: x_2, observer: j0_2<in T>) {
        if ( j() ) {
            Log.w("QueuedLiveEvent", "Multiple observers registered but only one will be notified of changes." )
        }
        // The given observer is only called through drainPending and gets queued values, never the
        // value passed to super.
        super.l(owner) { drainPending(observer) }
    }

    private fun drainPending(observer: j0_2<in T>) {
        while (!pending.isEmpty()) {
            observer.a(pending.poll())
        }
    }

    // Values are queued; the null update only triggers the observer to drain the queue
    override fun r(t: T) {
        pending.add(t)
        super.r(null)
    }
}
