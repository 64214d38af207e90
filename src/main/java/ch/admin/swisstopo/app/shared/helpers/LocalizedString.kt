/*
 * Holds one string in German, French, Italian and English, each possibly null, and can be passed
 * both as Serializable and as an Android Parcelable.
 */
package ch.admin.swisstopo.app.shared.helpers

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Utility class for keeping track of localized translations of a string
 */
data class LocalizedString(
    val de: String?,
    val fr: String?,
    val it: String?,
    val en: String?,
) : Serializable, Parcelable {
    /**
     * Returns zero because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the strings in the fixed order de, fr, it, en, and createFromParcel reads them back
     * in that same order, so the two must change together or values land in the wrong language.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(de)
        dest.writeString(fr)
        dest.writeString(it)
        dest.writeString(en)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalizedString> = object : Parcelable.Creator<LocalizedString> {
            override fun createFromParcel(parcel: Parcel): LocalizedString {
                return LocalizedString(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<LocalizedString?> {
                return arrayOfNulls(size)
            }
        }
    }
}
