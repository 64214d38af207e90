/*
 * Pairs an optional localized name with an optional localized URL. Each is parcelled as a 0/1
 * flag, followed by LocalizedString's own layout when present, so writeToParcel and
 * createFromParcel must keep name first and url second.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class WinterUnterkunft(
    val name: LocalizedString?,
    val url: LocalizedString?
): Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // WinterUnterkunft -> Parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with (dest) {
            if (name == null) {
                writeInt(0)
            } else {
                writeInt(1)
                name.writeToParcel(this, flags)
            }
            if (url == null) {
                writeInt(0)
            } else {
                writeInt(1)
                url.writeToParcel(this, flags)
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<WinterUnterkunft> {

        // Parcel -> WinterUnterkunft
        override fun createFromParcel(parcel: Parcel): WinterUnterkunft {
            return with(parcel) {
               // The positional arguments read name first and url second, which matches the write
               // order. If both are null, the parcel holds just two zeros and reading yields two
               // nulls.
               WinterUnterkunft(
                   if (readInt() != 0) {
                       LocalizedString.CREATOR.createFromParcel(this)
                   } else null,
                   if (readInt() != 0) {
                       LocalizedString.CREATOR.createFromParcel(this)
                   } else null
               )
            }
        }

        override fun newArray(size: Int): Array<WinterUnterkunft?> {
            return arrayOfNulls(size)
        }
    }
}
