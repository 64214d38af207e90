/*
 * Holds a layer legend as nullable HTML and lets it travel through Android Parcels as well as
 * JSON.
 */
package ch.admin.swisstopo.net.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * The data class representing a layer's legend response.
 *
 * [LayerLegendResponse.legendHtml] contains the HTML representation of the legend.
 *
 */
@JsonClass(generateAdapter = true)
data class LayerLegendResponse(
    val legendHtml: String?
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only legendHtml, so createFromParcel must read it back with a single readString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.legendHtml)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerLegendResponse> =
            object : Parcelable.Creator<LayerLegendResponse> {
                override fun createFromParcel(parcel: Parcel): LayerLegendResponse {
                    return LayerLegendResponse(parcel.readString())
                }

                // Returns an array of nulls for the framework to fill.
                override fun newArray(size: Int): Array<LayerLegendResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
