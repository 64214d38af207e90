/*
 * Holds one image's URLs, blur hash, caption, credit, currentness, licence and aspect ratio, read
 * from JSON through Moshi and writable to a Parcel by hand.
 */
package ch.admin.swisstopo.geology

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageModel(
    val imageUrl: String,
    val thumbnailBlurHash: String?,
    val thumbnailUrl: String,
    val caption: String?,
    val copyright: String,
    val currentness: String?,
    val aspectRatio: Double,
    val license: String? = null,
    val licenseUrl: String? = null,
) : Parcelable {

    /**
     * Fields go out in constructor order, and createFromParcel reads them back in exactly this
     * order, so adding or reordering a field must change both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(thumbnailBlurHash)
        dest.writeString(thumbnailUrl)
        dest.writeString(caption)
        dest.writeString(copyright)
        dest.writeString(currentness)
        dest.writeDouble(aspectRatio)
        dest.writeString(license)
        dest.writeString(licenseUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageModel> = object : Parcelable.Creator<ImageModel> {
            // The !! reads sit at the positions of the three non-null string parameters, which
            // writeToParcel always fills with non-null strings.
            override fun createFromParcel(parcel: Parcel): ImageModel = ImageModel(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<ImageModel?> = arrayOfNulls(size)
        }
    }


}
