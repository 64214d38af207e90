/*
 * Carries one message with a level, per-key text maps for title and content, optional per-key link
 * maps and a dismissible flag, and moves it both as JSON and inside an Android Parcel.
 * writeToParcel lays the fields out in a fixed sequence, and CREATOR reads them back in that same
 * sequence. A Parcel carries no field names, so the two must always be changed together.
 */
package ch.admin.swisstopo.home

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import home.Level

/**
 * With generateAdapter, Moshi uses the MessageJsonAdapter class for this type; when url or
 * urlTitle is absent from the JSON, they take their null defaults.
 */
@JsonClass(generateAdapter = true)
data class Message(
    val id: Int,
    val level: Level,
    val title: Map<String, String>,
    val content: Map<String, String>,
    val url: Map<String, String>? = null,
    val urlTitle: Map<String, String>? = null,
    val isDismissible: Boolean,
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(level.name)
        // Each map goes out as its entry count followed by alternating keys and values, e.g. title
        // {de=A, fr=B} writes 2, de, A, fr, B.
        dest.writeInt(title.size)
        title.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeInt(content.size)
        content.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        // A nullable map is preceded by a 1/0 presence flag, so null writes only 0, while an empty
        // map writes 1 then 0 and comes back empty rather than null.
        url.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeString(value)
                }
            }
        }
        urlTitle.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeString(value)
                }
            }
        }
        // Booleans are stored as an int, and the reader treats any nonzero value as true.
        dest.writeInt(if (isDismissible) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)

            // Kotlin evaluates named arguments in the order they are written, which keeps these
            // reads in step with writeToParcel; moving an argument would shift every later read.
            override fun createFromParcel(parcel: Parcel): Message = Message(
                id = parcel.readInt(),
                level = Level.valueOf(parcel.readString()!!),
                title = parcel.readInt().let { size ->
                    LinkedHashMap<String, String>(size).apply {
                        // The LinkedHashMap, sized to the read count, keeps entries in the order
                        // they were written, and a null key or value fails the !! check.
                        repeat(size) {
                            put(
                                parcel.readString()!!,
                                parcel.readString()!!
                            )
                        }
                    }
                },
                content = parcel.readInt().let { size ->
                    LinkedHashMap<String, String>(size).apply {
                        repeat(size) {
                            put(
                                parcel.readString()!!,
                                parcel.readString()!!
                            )
                        }
                    }
                },
                url = if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    LinkedHashMap<String, String>(size).apply {
                        repeat(size) {
                            put(
                                parcel.readString()!!,
                                parcel.readString()!!
                            )
                        }
                    }
                },
                urlTitle = if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    LinkedHashMap<String, String>(size).apply {
                        repeat(size) {
                            put(
                                parcel.readString()!!,
                                parcel.readString()!!
                            )
                        }
                    }
                },
                isDismissible = parcel.readInt() != 0
            )
        }
    }
}
