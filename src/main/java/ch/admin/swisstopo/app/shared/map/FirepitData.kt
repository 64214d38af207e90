/*
 * Holds a fire-pit danger level with optional warning and measure texts and their validity
 * strings, and can write them into an Android Parcel or rebuild them from one. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order, and each optional
 * LocalizedString is preceded by an int presence flag. Serializable is a second, separate way to
 * persist the same object.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class FirepitData(
    val dangerLevel: FirepitDangerLevel,
    val warnungTitle: LocalizedString?,
    val warnungValidFrom: String?,
    val massnahmeTitle: LocalizedString?,
    val massnahmeShortTitle: LocalizedString?,
    val massnahmeDescription: LocalizedString?,
    val massnahmeValidFrom: String?
) : Serializable, Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by its constant name, so the reader's valueOf needs the same constant
        // name to exist; an unknown name throws IllegalArgumentException.
        dest.writeString(dangerLevel.name)
        // Each nullable LocalizedString gets a flag first: 0 means absent and nothing follows, 1
        // means its own fields follow. For example, a null warnungTitle with a present
        // massnahmeTitle writes the name, 0, warnungValidFrom, 1, then the title's fields.
        if (warnungTitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            warnungTitle.writeToParcel(dest, flags)
        }
        // Plain strings need no flag, because Parcel.writeString accepts null and readString gives
        // it back.
        dest.writeString(warnungValidFrom)
        if (massnahmeTitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            massnahmeTitle.writeToParcel(dest, flags)
        }
        if (massnahmeShortTitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            massnahmeShortTitle.writeToParcel(dest, flags)
        }
        if (massnahmeDescription == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            massnahmeDescription.writeToParcel(dest, flags)
        }
        dest.writeString(massnahmeValidFrom)
    }

    companion object {
        @kotlin.jvm.JvmField
        val CREATOR: Parcelable.Creator<FirepitData> = object : Parcelable.Creator<FirepitData> {
            // Named arguments are evaluated in source order, so each flag is read just before its
            // LocalizedString, matching the write order exactly.
            override fun createFromParcel(parcel: Parcel): FirepitData =
                FirepitData(
                    dangerLevel = FirepitDangerLevel.valueOf(parcel.readString()!!),
                    warnungTitle = if (parcel.readInt() == 0) null else
                        LocalizedString.CREATOR.createFromParcel(parcel),
                    warnungValidFrom = parcel.readString(),
                    massnahmeTitle = if (parcel.readInt() == 0) null else
                        LocalizedString.CREATOR.createFromParcel(parcel),
                    massnahmeShortTitle = if (parcel.readInt() == 0) null else
                        LocalizedString.CREATOR.createFromParcel(parcel),
                    massnahmeDescription = if (parcel.readInt() == 0) null else
                        LocalizedString.CREATOR.createFromParcel(parcel),
                    massnahmeValidFrom = parcel.readString()
                )

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<FirepitData?> = arrayOfNulls(size)
        }
    }
}
