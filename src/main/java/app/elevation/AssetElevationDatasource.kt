/*
 * Supplies a fallback elevation provider with a height profile decoded from a PNG bundled in the
 * app assets, plus a fixed rectangle in EPSG:4326 coordinates where that profile applies. create
 * wraps a new datasource in FallbackElevationProvider.create. Each getElevationProfile call opens
 * and decodes the asset again, with no caching.
 */
package app.elevation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.garrovan.garrovan.ElevationProfile
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import io.ralmetra.garrovan.garrovan.FallbackElevationProviderDatasource

internal open class AssetElevationDatasource(
    private val context: Context,
) : FallbackElevationProviderDatasource() {

    override fun getElevationProfile(): ElevationProfile {
        val inputStream = context.assets.open("elevation/hoehenprofil.png")
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ALPHA_8
        }
        // use closes the stream even if decoding throws; a null bitmap from an undecodable asset
        // makes requireNotNull throw IllegalArgumentException.
        val bitmap = requireNotNull(inputStream.use { BitmapFactory.decodeStream(it, null, options) })
        return ElevationProfileParser.parse(bitmap)
    }

    override fun getValidRegion(): RectCoord {
        return validRegion
    }

    companion object {
        /**
         * The first corner has the smaller x and the larger y (about 5.29, 48.01), and the second
         * the larger x and the smaller y (about 10.86, 45.59).
         */
        val validRegion = RectCoord(
            Coord(CoordinateSystemIdentifiers.EPSG4326(), 5.289867840783941, 48.005341866842144, 0.0),
            Coord(CoordinateSystemIdentifiers.EPSG4326(), 10.857053512802663, 45.58674551993033, 0.0),
        )

        fun create(context: Context) = FallbackElevationProvider.create(
            AssetElevationDatasource(context)
        )
    }
}
