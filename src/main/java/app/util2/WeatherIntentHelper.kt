package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers

/** The "weather" button of the place, GPS and POI sheets: the forecast for a point, in the browser. */
object WeatherIntentHelper {

    fun createIntent(context: Context, coordinate: Lv95Coordinate): Intent {
        val wgs84 = CoordinateConversionHelperInterface.independentInstance()
            .convert(CoordinateSystemIdentifiers.EPSG4326(), coordinate.toCoord())
        val url = context.getString(R.string.weather_forecast_url, wgs84.y.toString(), wgs84.x.toString())
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
}
