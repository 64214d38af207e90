/*
 * Holds the travel duration for each mode from a DurationByTypeResponse, along with whichever of
 * walking and public transport is shorter, as a Parcelable. create picks the shorter mode.
 * writeToParcel and the creator must keep the same field order, and each nullable duration is
 * preceded by a 0/1 presence flag.
 */
package app.tour.sections

import android.os.Parcel
import android.os.Parcelable
import ch.ubique.priratec.sdk.core.model.DurationByTypeResponse

data class RoutingSummaryViewState(val walking: Long?,
                                   val publicTransport: Long,
                                   val bike: Long?,
                                   val shortestType: ShortestType,
                                   val shortestDuration: Long) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag lets the reader tell a missing walking duration from a stored one; the reader
        // reads the long only after a flag of 1.
        if (walking != null) {
            dest.writeInt(1)
            dest.writeLong(walking)
        } else {
            dest.writeInt(0)
        }
        dest.writeLong(publicTransport)
        if (bike != null) {
            dest.writeInt(1)
            dest.writeLong(bike)
        } else {
            dest.writeInt(0)
        }
        // The enum is stored by name and restored with valueOf, so renaming a ShortestType
        // constant breaks reading values written under the old name.
        dest.writeString(shortestType.name)
        dest.writeLong(shortestDuration)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RoutingSummaryViewState> = RoutingSummaryViewStateCreator()

        /**
         * Only walking and public transport are compared, and bike is copied unchanged. Walking 15
         * and public transport 10 gives PUBLIC_TRANSPORT with 10; on a tie, minBy keeps the first
         * entry, WALKING.
         */
        fun create(response: DurationByTypeResponse): RoutingSummaryViewState {
            val shortestEntry = listOf(
                    response.walking to ShortestType.WALKING,
                    response.publicTransport to ShortestType.PUBLIC_TRANSPORT
            ).minBy { it.first }

            return RoutingSummaryViewState(response.walking, response.publicTransport, response.bike,
                    shortestEntry.second, shortestEntry.first)
        }
    }

    class RoutingSummaryViewStateCreator : Parcelable.Creator<RoutingSummaryViewState> {
        /**
         * Reads each presence flag before its optional long, in the same order writeToParcel wrote
         * them.
         */
        override fun createFromParcel(parcel: Parcel) = RoutingSummaryViewState(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                ShortestType.valueOf(parcel.readString()!!),
                parcel.readLong()
        )

        override fun newArray(size: Int): Array<RoutingSummaryViewState?> = arrayOfNulls(size)
    }
}
