/*
 * A weak cache that stores nothing: get always misses, and put and trimMemory do nothing.
 */
package memorycache

import android.graphics.Bitmap

internal class EmptyWeakMemoryCache : WeakMemoryCache {
    override fun get(key: MemoryCache.Key): MemoryCache.Value? = null

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int) {
    }

    override fun trimMemory(level: Int) {
    }
}
