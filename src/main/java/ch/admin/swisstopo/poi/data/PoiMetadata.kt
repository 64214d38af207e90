/*
 * Holds the metadata of one point-of-interest source: five optional LocalizedString values, two
 * optional strings and three required boolean flags. Android components pass it as a Parcelable,
 * and Moshi reads and writes it through the @JsonClass annotation. writeToParcel and
 * PoiMetadataCreator must mirror each other field by field. Each LocalizedString is preceded by an
 * int presence flag, strings use writeString/readString, and booleans travel as ints. A change to
 * field order or types has to be made in both methods and in PoiMetadataJsonAdapter.
 */
package ch.admin.swisstopo.poi.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PoiMetadata(
    val copyright: LocalizedString?,
    val link: LocalizedString?,
    val multilingual: String?,
    val poi: LocalizedString?,
    val source: LocalizedString?,
    val backlink: LocalizedString?,
    val stand: String?,
    val showSun: Boolean,
    val showCoordinates: Boolean,
    val showHeight: Boolean
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 marks null and a 1 marks a present value. The reader checks this flag before
        // LocalizedString.CREATOR consumes the nested data, so a missing flag would shift every
        // later read.
        if (copyright == null) dest.writeInt(0) else {
            dest.writeInt(1)
            copyright.writeToParcel(dest, flags)
        }
        if (link == null) dest.writeInt(0) else {
            dest.writeInt(1); link.writeToParcel(dest, flags)
        }
        dest.writeString(multilingual)
        if (poi == null) dest.writeInt(0) else {
            dest.writeInt(1)
            poi.writeToParcel(dest, flags)
        }
        if (source == null) dest.writeInt(0) else {
            dest.writeInt(1)
            source.writeToParcel(dest, flags)
        }
        if (backlink == null) dest.writeInt(0) else {
            dest.writeInt(1)
            backlink.writeToParcel(dest, flags)
        }
        dest.writeString(stand)
        // True is written as 1 and false as 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (showSun) 1 else 0)
        dest.writeInt(if (showCoordinates) 1 else 0)
        dest.writeInt(if (showHeight) 1 else 0)
    }

    class PoiMetadataCreator : Parcelable.Creator<PoiMetadata> {
        override fun createFromParcel(parcel: Parcel): PoiMetadata =
            PoiMetadata(
                with(parcel) {
                    if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(this)
                },
                with(parcel) {
                    if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(this)
                },
                parcel.readString(),
                with(parcel) {
                    if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(this)
                },
                with(parcel) {
                    if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(this)
                },
                with(parcel) {
                    if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(this)
                },
                parcel.readString(),
                with(parcel) { readInt() != 0 },
                with(parcel) { readInt() != 0 },
                with(parcel) { readInt() != 0 }
            )

        override fun newArray(size: Int) = arrayOfNulls<PoiMetadata>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PoiMetadata> = PoiMetadataCreator()
    }
}
