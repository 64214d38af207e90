/*
 * Sealed entry-set base: contains and remove turn away non-entry elements and pass entries to the
 * subclass's hasEntry or removeEntry.
 */
package app.collections

import kg.j_2

sealed class MapEntrySet<E : Map.Entry<K, V>, out K, out V> : j_2<E>() {

    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean

    abstract fun hasEntry(element: Map.Entry<@UnsafeVariance K, @UnsafeVariance V>): Boolean

    @Suppress("UNCHECKED_CAST")
    final override fun contains(element: E): Boolean {
        // A non-entry object can still get here through an unchecked or Java call, and it yields
        // false instead of failing a cast.
        if (element !is Map.Entry<*, *>)
            return false

        return containsEntry(element as E)
    }

    fun containsEntry(element: E): Boolean = hasEntry(element)

    final override fun remove(element: E): Boolean {
        if (element !is Map.Entry<*, *>)
            return false

        return removeEntry(element)
    }
}
