package jalnenex

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A locking utility class which makes it possible to lock operations by a key.
 *
 * Allows to lock operation by resource key
 *
 * This class is threadsafe.
 *
 * See {@link #acquire} and {@link #release}.
 */
class JalneNex {

    /**
     * refCounter counts every pending or held acquisition, including repeat acquisitions by the
     * same thread.
     */
    private data class LockWithRefCounter(val lock: Lock, val refCounter: AtomicInteger)

    /**
     * Only lock and unlock are supported; every other Lock method throws.
     */
    inner class ResourceLock(private val resource: String) : Lock {
        override fun lock() {
            this@JalneNex.acquire(resource)
        }

        override fun lockInterruptibly() {
            throw UnsupportedOperationException()
        }

        override fun newCondition(): Condition {
            throw UnsupportedOperationException()
        }

        override fun tryLock(): Boolean {
            throw UnsupportedOperationException()
        }

        override fun tryLock(time: Long, unit: TimeUnit): Boolean {
            throw UnsupportedOperationException()
        }

        override fun unlock() {
            this@JalneNex.release(resource)
        }
    }

    private val locks: MutableMap<String, LockWithRefCounter> = HashMap()


    /**
     * Acquires the lock for the specified resource.
     * Subsequent invocations for other resources with different keys are not blocking.
     *
     * @param resource the resource to acquire the lock for. Must not be null.
     */
    fun acquire(resource: String) {
        // The count rises under the map monitor before blocking. A concurrent release then sees
        // the waiter and keeps the entry, so later callers share the same lock.
        val lockWithRefCounter = synchronized(locks) {
            val lockWithRefCounter = locks.getOrPut(resource) {
                LockWithRefCounter(ReentrantLock(), AtomicInteger(0))
            }
            lockWithRefCounter.refCounter.getAndIncrement()
            lockWithRefCounter
        }

        // This blocks outside the map monitor, so waiting on one key never holds up callers of
        // other keys.
        lockWithRefCounter.lock.lock()
    }

    /**
     * Releases the lock for the specified resource
     *
     * @param resource the resource to release the lock for. Must not be null.
     * @throws IllegalArgumentException When the resource was not present or released multiple times.
     */
    fun release(resource: String) {
        synchronized(locks) {
            val lockWithRefCounter = locks[resource]
            if (lockWithRefCounter != null) {
                val refCount = lockWithRefCounter.refCounter.decrementAndGet()
                // The entry is dropped once no acquisition is pending or held, so the map keeps
                // only keys in use.
                if (refCount <= 0) {
                    locks.remove(resource)
                }
                // Only the thread that owns a ReentrantLock may unlock it, and each acquire needs
                // its own release.
                lockWithRefCounter.lock.unlock()
            } else {
                throw IllegalArgumentException("Releasing lock for unknown resource or released multiple times")
            }
        }

    }

    /**
     * Returns a java {@link Lock} implementation for synchronizing by the given {@code resource}
     * that is backed by {@link #acquire} and {@link #release}.
     *
     * Resource must not be null.
     */
    fun asLock(resource: String): Lock {
        return ResourceLock(resource)
    }
}
