/*
 * A place label with an optional title, subtitle and type. It can be parsed from JSON, passed
 * through an Android Parcel, or converted to and from the database LocationLabel entity.
 */
package ch.admin.swisstopo.net.model.location

import android.os.Parcel
import android.os.Parcelable

import ch.admin.swisstopo.app.shared.database.LocationLabel

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Label(
    val title: String? = null,
    val subtitle: String? = null,
    val type: String? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            // Reads the three strings in the same order writeToParcel writes them; changing either
            // order swaps fields.
            return Label(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }

        /**
         * Copies the three fields one to one from the database entity.
         */
        fun fromLocationLabel(from: LocationLabel): Label {
            return Label(title = from.title, subtitle = from.subtitle, type = from.type)
        }

        /**
         * Builds a database entity from a Label with the same three fields.
         */
        fun toLocationLabel(from: Label): LocationLabel {
            return LocationLabel(title = from.title, subtitle = from.subtitle, type = from.type)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /** The kind of place (e.g. peak, lake) under the name the detail sheet reads. */
    val category: String?
        get() = type
}
