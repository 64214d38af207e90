/*
 * A strong cache that keeps nothing itself: get always misses, and put hands each bitmap to the
 * weak cache with the size a_2.a reports.
 */
package memorycache

import android.graphics.Bitmap

import dd.a_2

internal class WeakOnlyMemoryCache(private val weakMemoryCache: WeakMemoryCache) : StrongMemoryCache {

    override fun get(key: MemoryCache.Key): MemoryCache.Value? = null

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>) {
        weakMemoryCache.put(key, bitmap, extras, a_2.a(bitmap))
    }

    override fun trimMemory(level: Int) {
    }
}
