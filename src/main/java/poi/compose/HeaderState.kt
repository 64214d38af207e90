package poi.compose

import ch.admin.swisstopo.poi.data.CurrentWeather

/**
 * Holds the header information of a POI
 *
 * @param title Name of the POI
 * @param subtitle Optional subtitle of the POI
 * @param currentWeather Current weather conditions for the POI, if any
 */
data class HeaderState(
    val title: String,
    val subtitle: String?,
    val currentWeather: CurrentWeather?,
)
