/*
 * Holds one winter route and lets it be passed as a Java Serializable or as an Android Parcelable.
 * writeToParcel writes the fields in constructor order and puts an int flag before each nullable
 * number, enum or localized value: 0 means null with nothing following, 1 means the value follows.
 * The nested Creator reads that same sequence back, so the two must change together, since one
 * mismatch shifts every later read.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

/**
 * Internal definition of a chmob (SchweizMobil) route with winter type.
 */
data class WinterChmobRoute(
    val routeId: String,
    val name: String,
    val isSchweizMobil: Boolean,
    val routeType: WinterRouteType,
    val routeNumber: Int?,
    val descriptionText: String?,
    val ascentAltitude: Float?,
    val descentAltitude: Float?,
    val grade: ChmobRouteGrade?,
    val length: Float?,
    val durationForward: Float?,
    val durationBackward: Float?,
    val switzerlandMobilityURL: LocalizedString?,
) : Serializable, Parcelable {

    /**
     * Zero means the written contents include no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(routeId)
        dest.writeString(name)
        // Booleans are stored as int 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (isSchweizMobil) 1 else 0)
        // Stored by constant name; the reader's valueOf throws IllegalArgumentException if that
        // name no longer exists.
        dest.writeString(routeType.name)
        // Example: routeNumber 12 writes 1 then 12, while null writes a single 0.
        if (routeNumber == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(routeNumber)
        }
        // No flag is needed here, because writeString accepts null and readString returns it as
        // null.
        dest.writeString(descriptionText)
        if (ascentAltitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(ascentAltitude)
        }
        if (descentAltitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(descentAltitude)
        }
        if (grade == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(grade.name)
        }
        if (length == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(length)
        }
        if (durationForward == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(durationForward)
        }
        if (durationBackward == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(durationBackward)
        }
        if (switzerlandMobilityURL == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // LocalizedString writes its own fields, and its CREATOR must read exactly those
            // values back.
            switzerlandMobilityURL.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<WinterChmobRoute> {
        override fun createFromParcel(parcel: Parcel): WinterChmobRoute {
            // Kotlin evaluates these arguments left to right, which keeps each read aligned with
            // the write order; the !! calls throw if a required string comes back null.
            return WinterChmobRoute(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                WinterRouteType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else ChmobRouteGrade.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<WinterChmobRoute?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WinterChmobRoute> = Creator()
    }
}
