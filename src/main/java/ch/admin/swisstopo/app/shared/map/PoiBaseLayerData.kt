/*
 * Carries the attributes of a point of interest picked from a base map layer, so it can be passed
 * between Android components as a Parcelable. writeToParcel emits the fields in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order, so the two must always be edited
 * together. Nullable numbers and nested objects are preceded by an int presence flag. Strings rely
 * on Parcel's own null encoding.
 */
package ch.admin.swisstopo.app.shared.map

import android.os.Parcel
import android.os.Parcelable

import ch.admin.swisstopo.app.shared.helpers.LocalizedString

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import kotlinx.parcelize.parcelableCreator

import java.io.Serializable

/**
 * The non-null fields layer, featureIdentifier, poiReferenceClass and coordinate are read back
 * with !!, so the reader assumes the writer always supplied them.
 */
data class PoiBaseLayerData(
    val layer: String,
    val featureIdentifier: String,
    val apiId: String?,
    val landmarkId: String?,
    val osmId: Long?,
    val osmType: String?,
    val sourceIsMaptiler: Boolean,
    val stationId: Long?,
    val coordinate: Coord,
    val poiClass: String?,
    val poiSubclass: String?,
    val poiReferenceClass: String,
    val name: String?,
    val multilingualName: LocalizedString?,
    val elevation: Float?,
    val population: Int?,
    val firepitData: FirepitData?,
    val weatherId: Int?,
    val closestStations: ArrayList<ClosestStationData>,
    val boundingBox: RectCoord?,
    val email: String?,
    val phone: String?,
    val website: String?,
    val address: String?,
    val glacierFactsheetUrl: String?,
    val htmlDescription: String?,
) : Serializable, Parcelable {

    override fun describeContents() = 0

    // Nullable non-string values are preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(layer)
        dest.writeString(featureIdentifier)
        dest.writeString(apiId)
        dest.writeString(landmarkId)
        // Example: osmId = 42 writes int 1 then long 42, while null writes only int 0, so the
        // reader must consume the flag before deciding whether a long follows.
        if (osmId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(osmId)
        }
        dest.writeString(osmType)
        // The Boolean travels as an int, and the reader treats any nonzero value as true.
        dest.writeInt(if (sourceIsMaptiler) 1 else 0)
        if (stationId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(stationId)
        }
        // writeParcelable records the concrete class name before the data, which is why the reader
        // passes a class loader to readParcelable.
        dest.writeParcelable(coordinate, flags)
        dest.writeString(poiClass)
        dest.writeString(poiSubclass)
        dest.writeString(poiReferenceClass)
        dest.writeString(name)
        if (multilingualName == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Nested objects write their fields inline without a class name, so the reader must
            // call the matching CREATOR directly at this exact position.
            multilingualName.writeToParcel(dest, flags)
        }
        if (elevation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(elevation)
        }
        if (population == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(population)
        }
        if (firepitData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            firepitData.writeToParcel(dest, flags)
        }
        if (weatherId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(weatherId)
        }
        // The list is written with a count prefix: two stations write int 2 followed by two
        // station records, and an empty list writes only 0.
        dest.writeInt(closestStations.size)
        for (station in closestStations) {
            station.writeToParcel(dest, flags)
        }
        // No presence flag is needed here because writeParcelable encodes a null value itself and
        // readParcelable returns null for it.
        dest.writeParcelable(boundingBox, flags)
        dest.writeString(email)
        dest.writeString(phone)
        dest.writeString(website)
        dest.writeString(address)
        dest.writeString(glacierFactsheetUrl)
        dest.writeString(htmlDescription)
    }

    class Creator : Parcelable.Creator<PoiBaseLayerData> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Named arguments are evaluated in source order, which keeps each read aligned with
            // the write sequence. Every readInt() == 0 check consumes a flag before the optional
            // value.
            PoiBaseLayerData(
                layer = readString()!!,
                featureIdentifier = readString()!!,
                apiId = readString(),
                landmarkId = readString(),
                osmId = if (readInt() == 0) null else readLong(),
                osmType = readString(),
                sourceIsMaptiler = readInt() != 0,
                stationId = if (readInt() == 0) null else readLong(),
                coordinate = readParcelable<Coord>(PoiBaseLayerData::class.java.classLoader)!!,
                poiClass = readString(),
                poiSubclass = readString(),
                poiReferenceClass = readString()!!,
                name = readString(),
                multilingualName = if (readInt() == 0) null else LocalizedString.CREATOR.createFromParcel(parcel),
                elevation = if (readInt() == 0) null else readFloat(),
                population = if (readInt() == 0) null else readInt(),
                firepitData = if (readInt() == 0) null else FirepitData.CREATOR.createFromParcel(parcel),
                weatherId = if (readInt() == 0) null else readInt(),
                closestStations = readInt().let { count ->
                    ArrayList<ClosestStationData>(count).apply {
                        // The ArrayList is pre-sized to count. parcelableCreator resolves the
                        // creator of ClosestStationData for each element.
                        repeat(count) { add(parcelableCreator<ClosestStationData>().createFromParcel(parcel)) }
                    }
                },
                boundingBox = readParcelable<RectCoord>(PoiBaseLayerData::class.java.classLoader),
                email = readString(),
                phone = readString(),
                website = readString(),
                address = readString(),
                glacierFactsheetUrl = readString(),
                htmlDescription = readString(),
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PoiBaseLayerData>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PoiBaseLayerData> = Creator()
    }
}
