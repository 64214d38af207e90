/*
 * Carries a section's service alert between components as a Parcelable, written field by field and
 * read back in the same order; a ServiceAlert maps onto it through fromServiceAlert.
 */
package app.tour.sections

import android.os.Parcel
import android.os.Parcelable
import ch.ubique.priratec.sdk.core.model.ServiceAlert

/**
 * Service alert shown on a public transport section: its title, optional text and whether it is
 * an info or a trouble notice.
 */
data class TourStopIcon(
    val title: String,
    val text: String?,
    val isInfo: Boolean,
    val isTrouble: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The order title, text, isInfo, isTrouble must match the reads in createFromParcel; each flag
     * is stored as an int, 1 for true and 0 for false, and read back as true only for 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(text)
        dest.writeInt(if (isInfo) 1 else 0)
        dest.writeInt(if (isTrouble) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TourStopIcon> = object : Parcelable.Creator<TourStopIcon> {
            override fun createFromParcel(parcel: Parcel) = TourStopIcon(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() == 1,
                parcel.readInt() == 1
            )

            override fun newArray(size: Int): Array<TourStopIcon?> = arrayOfNulls(size)
        }

        fun fromServiceAlert(alert: ServiceAlert) =
            TourStopIcon(alert.header, alert.text, alert.info, alert.trouble)
    }
}
