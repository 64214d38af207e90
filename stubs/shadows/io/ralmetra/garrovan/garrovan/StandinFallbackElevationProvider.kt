// Stand-in for the native FallbackElevationProvider of libgarrovan: reads the heightmap that the
// datasource gives (rows top to bottom over the datasource's valid region in WGS84; 1 byte a pixel
// scaled to 0..4634 m, 2 bytes big-endian metres, 4 bytes a big-endian float) and interpolates it
// bilinearly. Outside the region, or when the heightmap cannot be had, the elevation is null.
package io.ralmetra.garrovan.garrovan

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

class StandinFallbackElevationProvider(private val datasource: FallbackElevationProviderDatasource) : FallbackElevationProvider() {
    private class Grid(val profile: ElevationProfile, val region: RectCoord)

    private val grid: Grid? by lazy {
        runCatching { Grid(datasource.getElevationProfile(), toWgs84Rect(datasource.getValidRegion())) }.getOrNull()
    }

    private fun toWgs84(c: Coord): Coord =
        if (c.systemIdentifier == CoordinateSystemIdentifiers.EPSG4326()) c
        else CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG4326(), c)

    private fun toWgs84Rect(r: RectCoord) = RectCoord(toWgs84(r.topLeft), toWgs84(r.bottomRight))

    private fun sample(p: ElevationProfile, x: Int, y: Int): Double {
        val i = (y * p.width + x) * p.bytesPerPixel
        val d = p.data
        return when (p.bytesPerPixel) {
            1 -> (d[i].toInt() and 0xff) * 4634.0 / 255.0
            2 -> (((d[i].toInt() and 0xff) shl 8) or (d[i + 1].toInt() and 0xff)).toDouble()
            else -> java.nio.ByteBuffer.wrap(d, i, 4).float.toDouble()
        }
    }

    override fun getElevationAt(coordinate: Coord): Double? {
        val g = grid ?: return null
        val p = g.profile
        if (p.width < 2 || p.height < 2 || p.data.size < p.width * p.height * p.bytesPerPixel) return null
        val c = toWgs84(coordinate)
        val fx = (c.x - g.region.topLeft.x) / (g.region.bottomRight.x - g.region.topLeft.x) * (p.width - 1)
        val fy = (c.y - g.region.topLeft.y) / (g.region.bottomRight.y - g.region.topLeft.y) * (p.height - 1)
        if (fx.isNaN() || fy.isNaN() || fx < 0 || fy < 0 || fx > p.width - 1 || fy > p.height - 1) return null
        val x0 = fx.toInt().coerceAtMost(p.width - 2)
        val y0 = fy.toInt().coerceAtMost(p.height - 2)
        val tx = fx - x0
        val ty = fy - y0
        val top = sample(p, x0, y0) * (1 - tx) + sample(p, x0 + 1, y0) * tx
        val bottom = sample(p, x0, y0 + 1) * (1 - tx) + sample(p, x0 + 1, y0 + 1) * tx
        return top * (1 - ty) + bottom * ty
    }
}
