/*
 * Holds the data of one winter route and converts it to and from an Android Parcel, and it can
 * also be serialized with Java serialization. writeToParcel writes the fields in a fixed order,
 * and CREATOR.createFromParcel reads them back in that same order, so the two methods must always
 * change together. Nullable objects and numbers are each written behind a 0/1 presence flag.
 * Nullable strings are written directly.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class WinterRoute(
    val routeId: String,
    val routeType: WinterRouteType,
    val name: LocalizedString?,
    val ascentAltitude: Float?,
    val descentAltitude: Float?,
    val ascentTimeLabel: String?,
    val descentTimeLabel: String?,
    val difficulty: LocalizedString?,
    val urlSac: LocalizedString?,
    val source: String?,
    val sourceUrl: String?
): Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // WinterRoute -> Parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This field order is the parcel layout. Adding, removing or reordering a field here needs
        // the same change in createFromParcel, or every later read gets shifted.
        with (dest) {
            writeString(routeId)
            // The enum is stored by its constant name and read back with valueOf, so renaming a
            // constant makes reading fail.
            writeString(routeType.name)
            // writeFloat and LocalizedString have no null form, so each nullable one gets a flag:
            // 0 alone for null, or 1 followed by the value.
            if (name == null) {
                writeInt(0)
            } else {
                writeInt(1)
                name.writeToParcel(this, flags)
            }
            if (ascentAltitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(ascentAltitude)
            }
            if (descentAltitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(descentAltitude)
            }
            // writeString accepts null, so these labels need no flag.
            writeString(ascentTimeLabel)
            writeString(descentTimeLabel)
            if (difficulty == null) {
                writeInt(0)
            } else {
                writeInt(1)
                difficulty.writeToParcel(this, flags)
            }
            if (urlSac == null) {
                writeInt(0)
            } else {
                writeInt(1)
                urlSac.writeToParcel(this, flags)
            }
            writeString(source)
            writeString(sourceUrl)
        }
    }

    companion object CREATOR : Parcelable.Creator<WinterRoute> {
        // Parcel -> WinterRoute
        override fun createFromParcel(parcel: Parcel): WinterRoute {
            return with (parcel) {
                // Kotlin evaluates named arguments in the order they are written, so this list
                // must follow the write order. routeId and routeType use !!, so a null string in
                // those slots throws.
                WinterRoute(
                    routeId = readString()!!,
                    routeType = WinterRouteType.valueOf(readString()!!),
                    name = if (readInt() != 0) LocalizedString.CREATOR.createFromParcel(this) else null,
                    ascentAltitude = if (readInt() != 0) readFloat() else null,
                    descentAltitude = if (readInt() != 0) readFloat() else null,
                    ascentTimeLabel = readString(),
                    descentTimeLabel = readString(),
                    difficulty = if (readInt() != 0) LocalizedString.CREATOR.createFromParcel(this) else null,
                    urlSac = if (readInt() != 0) LocalizedString.CREATOR.createFromParcel(this) else null,
                    source = readString(),
                    sourceUrl = readString()
                )
            }
        }

        override fun newArray(size: Int): Array<WinterRoute?> {
            return arrayOfNulls(size)
        }
    }
}
