package app.transport.model

import androidx.annotation.DrawableRes
import ch.admin.swisstopo.R

/**
 * Kind of cableway facility or station (also the station type of GarrinorStationPoiDetails).
 */
enum class GarrinorTransportType {
    CABLE_CAR,
    CHAIRLIFT,
    FUNICULAR,
    GONDOLA,
    SKILIFT,
    OTHER_TRANSPORT_TYPE;

    /** Icon of the facility kind; null for other transport types. */
    @DrawableRes
    fun getIconId(): Int? = when (this) {
        CABLE_CAR -> R.drawable.ic_cablecar_l
        CHAIRLIFT -> R.drawable.ic_chairlift_l
        FUNICULAR -> R.drawable.ic_funicular_l
        GONDOLA -> R.drawable.ic_gondola_l
        SKILIFT -> R.drawable.ic_skilift_l
        OTHER_TRANSPORT_TYPE -> null
    }
}
