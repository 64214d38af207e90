package app.pool

/**
 * Simple (non-synchronized) pool of objects.
 *
 * @param <T> The pooled type.
 *
 *
 * This class is non-thread safe.
 *
 *
 * @see SynchronizedPool
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    /**
     * Slots 0 until count hold pooled instances; every slot from count upward is null.
     */
    private val pool: Array<Any?>
    private var count = 0

    /**
     * Creates a new instance.
     *
     * @param maxPoolSize The max pool size.
     *
     * @throws IllegalArgumentException If the max pool size is not greater than zero.
     */
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls<Any>(maxPoolSize)
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        if (count > 0) {
            val lastPooledIndex = count - 1
            // The last released instance is handed out first.
            val inst = pool[lastPooledIndex]
            // Clearing the slot drops the pool's reference to an instance that has been handed
            // out.
            pool[lastPooledIndex] = null
            count--
            return inst as T
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Identity check, not equals, over the filled slots; costs O(count) per release.
        check(!isInPool(instance)) { "Already in the pool!" }
        if (count < pool.size) {
            pool[count] = instance
            count++
            return true
        }
        // The pool is full, so the instance is not kept.
        return false
    }

    fun isInPool(instance: T): Boolean {
        for (i in 0..<count) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }
}
