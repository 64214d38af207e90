package app.pool

import android.util.LongSparseArray

/**
 * Returns an iterator over all the keys in this `LongSparseArray`.
 *
 * @return an iterator over all the keys.
 * @see android.util.LongSparseArray.keyAt
 * @see android.util.LongSparseArray.size
 */
fun <T> LongSparseArray<T>.keyIterator(): LongIterator = object : LongIterator() {
    // The index is read again on each call to hasNext, so a size change during iteration shifts
    // which keys are returned.
    private var index = 0

    override fun hasNext(): Boolean {
        return index < size()
    }

    override fun nextLong(): Long {
        // Keys come back in keyAt order, which LongSparseArray keeps ascending.
        return keyAt(index++)
    }
}
