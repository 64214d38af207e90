/*
 * Groups optional identifiers and detail blocks for one point of interest. Every property defaults
 * to null, so PoiDetailsJsonAdapter can build it from JSON holding any subset of the ten keys.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PoiDetails(
    val mapPoiClass: String? = null,
    val mapPoiSubClass: String? = null,
    val apiId: Long? = null,
    val lodging: LodgingPoiDetails? = null,
    val weatherId: Int? = null,
    val currentWeather: CurrentWeather? = null,
    val information: InformationPoiDetails? = null,
    val landmark: LandmarkPoiDetails? = null,
    val bathingArea: BathingAreaPoiDetails? = null,
    val garrinor: GarrinorPoiDetails? = null,
)
