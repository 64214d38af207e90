/*
 * Holds one revision entry that Moshi can build from JSON and that can travel through an Android
 * Parcel. writeToParcel and the private Parcel constructor must stay in step. Each nullable field
 * is preceded by an int flag: 0 means null, 1 means a value follows. The description list is
 * written as a count followed by that many serialized items.
 */
package ch.admin.swisstopo.revisions

import android.os.Parcel
import android.os.Parcelable
import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Revision(
    val id: String,
    val date: Long,
    val topic: Int? = null,
    val message: String? = null,
    val description: List<LocalizedString>? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both places.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        date = parcel.readLong(),
        topic = if (parcel.readInt() == 0) null else parcel.readInt(),
        message = parcel.readString(),
        description = if (parcel.readInt() == 0) null else arrayListOf<LocalizedString>().apply {
            repeat(parcel.readInt()) {
                // Each item comes back through Java serialization, so LocalizedString must stay
                // Serializable or this cast fails.
                add(parcel.readSerializable() as LocalizedString)
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeLong(date)
            // Writes 1 when topic is set and 0 when it is null, and the reading constructor checks
            // this before reading the value.
            writeInt(topic?.let { 1 } ?: 0)
            topic?.let { writeInt(it) }
            writeString(message)
            writeInt(description?.let { 1 } ?: 0)
            description?.let { items ->
                writeInt(items.size)
                items.forEach { writeSerializable(it) }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Revision> {
            override fun createFromParcel(parcel: Parcel): Revision {
                return Revision(parcel)
            }

            override fun newArray(size: Int): Array<Revision?> {
                return arrayOfNulls(size)
            }
        }
    }
}
