/*
 * Wraps a map from string keys to PoiMetadata and makes it Parcelable, while Moshi handles its
 * JSON through the annotation. The parcel holds the entry count, then each key followed by its
 * PoiMetadata, and the creator reads them back in that same order.
 */
package ch.admin.swisstopo.poi.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.util.LinkedHashMap

@JsonClass(generateAdapter = true)
data class PoiMetadataStorageModel(val quellenverweise: Map<String, PoiMetadata>) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first so the reader knows how many key/value pairs to consume; an empty
        // map writes only 0.
        dest.writeInt(quellenverweise.size)
        quellenverweise.entries.forEach { (key: String, quellenverweis: PoiMetadata) ->
            dest.writeString(key)
            quellenverweis.writeToParcel(dest, flags)
        }
    }

    class PoiMetadataStorageModelCreator : Parcelable.Creator<PoiMetadataStorageModel> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PoiMetadataStorageModel {
            val size = parcel.readInt()
            // A LinkedHashMap keeps entries in the order they were written, so the round trip
            // preserves the map's order.
            val quellenverweise = LinkedHashMap<String?, PoiMetadata>(size)
            for (index in 0 until size) {
                quellenverweise[parcel.readString()] = PoiMetadata.CREATOR.createFromParcel(parcel)
            }
            return PoiMetadataStorageModel(quellenverweise as Map<String, PoiMetadata>)
        }

        override fun newArray(size: Int) = arrayOfNulls<PoiMetadataStorageModel>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PoiMetadataStorageModel> = PoiMetadataStorageModelCreator()
    }
}
