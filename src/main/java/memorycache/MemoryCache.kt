package memorycache

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import dd.j_2

/**
 * Two-tier image cache: a strong tier backed by a weak-reference tier.
 */
interface MemoryCache {

    fun get(key: Key): Value?

    fun put(key: Key, value: Value)

    fun trimMemory(level: Int)

    class Builder(private val context: Context) {
        private var weakEnabled = true
        private var strongEnabled = true

        /** Set the maximum size of memory cache. */
        var maxSize = 0

        /** Ratio used to compute the strong cache size; when not positive, [maxSize] is used instead. */
        var sizeRatio: Double = j_2.e(context)

        // A disabled weak tier stores nothing. With the strong tier disabled, or a computed size
        // of zero or less, puts go straight to the weak tier.
        fun build(): MemoryCache {
            val weakMemoryCache = if (weakEnabled) WeakReferenceMemoryCache() else EmptyWeakMemoryCache()

            val strongMemoryCache = when {
                !strongEnabled -> WeakOnlyMemoryCache(weakMemoryCache)
                else -> {
                    val strongSize = when {
                        // A positive sizeRatio takes precedence over maxSize. With maxSize left at
                        // 0, only a positive ratio yields a strong tier.
                        sizeRatio > 0 -> j_2.c(context, sizeRatio)
                        else -> maxSize
                    }
                    when {
                        strongSize > 0 -> LruStrongMemoryCache(strongSize, weakMemoryCache)
                        else -> WeakOnlyMemoryCache(weakMemoryCache)
                    }
                }
            }
            return TieredMemoryCache(strongMemoryCache, weakMemoryCache)
        }
    }

    /**
     * A unique key for an image in the memory cache.
     *
     * @param key A string that uniquely identifies the image.
     * @param extras A map of additional values to identify the image.
     */
    data class Key(
        val key: String,
        val extras: Map<String, String> = emptyMap(),
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Writes the key, the pair count, then each pair. createFromParcel must read them in this
         * same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeInt(extras.size)
            for ((key, value) in extras) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }

        private companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Key> = object : Parcelable.Creator<Key> {
                override fun createFromParcel(parcel: Parcel): Key {
                    val key = parcel.readString()!!
                    val size = parcel.readInt()
                    // A LinkedHashMap keeps the pairs in the order they were written.
                    val extras = LinkedHashMap<String, String>(size)
                    repeat(size) {
                        val extraKey = parcel.readString()!!
                        val extraValue = parcel.readString()!!
                        extras[extraKey] = extraValue
                    }
                    return Key(key, extras)
                }

                override fun newArray(size: Int): Array<Key?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * A cached image.
     *
     * @param bitmap The cached [Bitmap].
     * @param extras A map of additional cached metadata.
     */
    data class Value(
        val bitmap: Bitmap,
        val extras: Map<String, Any>,
    )
}
