/*
 * Reads try the strong cache, then the weak one; writes go only to the strong cache, and trimming
 * reaches both.
 */
package memorycache

import dd.c_2

internal class TieredMemoryCache(
    private val strongMemoryCache: StrongMemoryCache,
    private val weakMemoryCache: WeakMemoryCache
) : MemoryCache {

    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        return strongMemoryCache.get(key) ?: weakMemoryCache.get(key)
    }

    override fun put(key: MemoryCache.Key, value: MemoryCache.Value) {
        // Key extras and value extras both pass through c_2.b before the strong cache stores them.
        val safeKey = key.copy(extras = c_2.b(key.extras))
        strongMemoryCache.put(safeKey, value.bitmap, c_2.b(value.extras))
    }

    override fun trimMemory(level: Int) {
        strongMemoryCache.trimMemory(level)
        weakMemoryCache.trimMemory(level)
    }
}
