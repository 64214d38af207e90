/*
 * Optional transport details for a point: a list of transportation types and a station type,
 * either of which may be null. Each field goes into a parcel behind an int presence flag, and
 * CREATOR reads the fields back in the same order. ArPoi embeds this data inline in its own
 * parcel, so a mismatch here corrupts everything read after it.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransportAttributes(
    val transportationTypes: List<TransportationType>?,
    val stationType: StationType?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Layout is flag 0 for null, or flag 1 followed by the count and each constant name. For
        // example, listOf(ZUG, BUS) gives 1, 2, "ZUG", "BUS". An empty list writes 1, 0 and comes
        // back as an empty list, not null.
        if (transportationTypes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(transportationTypes.size)
            transportationTypes.forEach { type -> dest.writeString(type.name) }
        }

        stationType?.let { type ->
            dest.writeInt(1)
            dest.writeString(type.name)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransportAttributes> =
            object : Parcelable.Creator<TransportAttributes> {
                override fun createFromParcel(parcel: Parcel): TransportAttributes {
                    var transportTypes: List<TransportationType>? = null

                    val hasTransportTypes = parcel.readInt()
                    if (hasTransportTypes != 0) {
                        val transportTypesSize = parcel.readInt()
                        val types = ArrayList<TransportationType>(transportTypesSize)
                        repeat(transportTypesSize) {
                            // valueOf throws for a name that is not a TransportationType constant,
                            // so renaming a constant breaks parcels written under the old name.
                            types.add(TransportationType.valueOf(parcel.readString()!!))
                        }
                        transportTypes = types
                    }

                    var stationType: StationType? = null

                    val hasStationType = parcel.readInt()
                    if (hasStationType != 0) {
                        stationType = StationType.valueOf(parcel.readString()!!)
                    }

                    return TransportAttributes(transportTypes, stationType)
                }

                override fun newArray(size: Int): Array<TransportAttributes?> =
                    arrayOfNulls(size)
            }
    }
}
