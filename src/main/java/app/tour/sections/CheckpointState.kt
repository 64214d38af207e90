/*
 * Holds one stop of a trip, built from an SDK Checkpoint and passed between Android components as
 * a Parcelable. writeToParcel and CheckpointStateCreator.createFromParcel must handle the fields
 * in exactly the same order and with the same presence flag, or every field after the first
 * mismatch is read wrongly.
 */
package app.tour.sections

import android.os.Parcel
import android.os.Parcelable
import ch.ubique.priratec.sdk.core.model.Checkpoint
import java.util.concurrent.TimeUnit

data class CheckpointState(val name: String,
                      val platform: String?,
                      val platformType: PlatformType?,
                      val time: Long,
                      val delay: Long,
                      val canceled: Boolean,
                      val latitude: Double,
                      val longitude: Double) : Parcelable {

    /**
     * Copies an SDK Checkpoint, taking name and coordinates from its location and mapping the raw
     * platform type through PlatformType.from; a delay of 180000 ms becomes 0, while 240000 ms is
     * kept.
     */
    constructor(checkpoint: Checkpoint)
            : this(checkpoint.location.name,
    checkpoint.platform,
    PlatformType.from(checkpoint.platformType),
    checkpoint.time,
    // delays of three minutes or less count as no delay
    if (checkpoint.delay > TimeUnit.MINUTES.toMillis(3)) checkpoint.delay else 0,
    checkpoint.canceled,
    checkpoint.location.latitude,
    checkpoint.location.longitude)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(platform)

        // The 0/1 flag tells the reader whether an enum name follows; createFromParcel only calls
        // PlatformType.valueOf when it reads 1.
        if (platformType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(platformType.name)
        }

        dest.writeLong(time)
        dest.writeLong(delay)
        // The boolean is stored as the int 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (canceled) 1 else 0)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CheckpointState> = CheckpointStateCreator()
    }

    class CheckpointStateCreator : Parcelable.Creator<CheckpointState> {
        /**
         * Reads in the write order; name must not be null or the !! throws, while platform may be
         * null.
         */
        override fun createFromParcel(parcel: Parcel) = CheckpointState(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else PlatformType.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readDouble(),
                parcel.readDouble()
        )

        override fun newArray(size: Int): Array<CheckpointState?> = arrayOfNulls(size)
    }
}
