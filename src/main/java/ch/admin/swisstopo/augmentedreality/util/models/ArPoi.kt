/*
 * Holds one point of interest: labels, type, two scores, a coordinate and transport attributes. It
 * crosses Android parcels through writeToParcel and CREATOR, and crosses JSON through
 * ArPoiJsonAdapter, which Moshi uses because of @JsonClass(generateAdapter = true). A parcel
 * carries no field names, so both sides must handle the same fields in the same order.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import ch.admin.swisstopo.net.model.location.Lv95Coordinate

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArPoi(
    val label: String,
    val type: PoiType,
    val typeLabel: String,
    val subtitle: String?,
    val globalScore: Double,
    val localScore: Double,
    val coordinate: Lv95Coordinate,
    val attributes: TransportAttributes,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Wire order is label, the type as its constant name, typeLabel, subtitle (which may be null),
     * both scores, then the coordinate and the attributes written inline with no length prefix.
     * Any change here needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(type.name)
        dest.writeString(typeLabel)
        dest.writeString(subtitle)
        dest.writeDouble(globalScore)
        dest.writeDouble(localScore)
        coordinate.writeToParcel(dest, flags)
        attributes.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArPoi> = object : Parcelable.Creator<ArPoi> {
            override fun createFromParcel(source: Parcel): ArPoi {
                // The !! asserts hold because writeToParcel never writes null for these strings.
                // PoiType.valueOf throws if the stored name is no longer a constant.
                return ArPoi(
                    label = source.readString()!!,
                    type = PoiType.valueOf(source.readString()!!),
                    typeLabel = source.readString()!!,
                    subtitle = source.readString(),
                    globalScore = source.readDouble(),
                    localScore = source.readDouble(),
                    coordinate = parcelableCreator<Lv95Coordinate>().createFromParcel(source),
                    attributes = TransportAttributes.CREATOR.createFromParcel(source),
                )
            }

            override fun newArray(size: Int): Array<ArPoi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
