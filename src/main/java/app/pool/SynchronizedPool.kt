package app.pool

/**
 * Synchronized pool of objects.
 *
 * @param <T> The pooled type.
 *
 *
 * This class is thread safe.
 *
 *
 * @see SimplePool
 */
open class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    // Synchronization mutex
    private val lock = Any()

    override fun release(instance: T): Boolean {
        // Acquire and release share this mutex, so the duplicate check and the insert in
        // super.release cannot interleave with another call.
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
