/*
 * Older map position made of left, top and zoom floats. toMapPositionAndZoom converts left/top to
 * LV95 east/north and turns zoom into a scale using the display metrics. That scale is stored in
 * the zoom field.
 */
package ch.admin.swisstopo.storage.models

import android.content.Context
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import app.map.MapScaleConverter
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapPositionLegacy(val left: Float, val top: Float, val zoom: Float) {

    fun toMapPositionAndZoom(context: Context): MapPositionAndZoom {
        val mapCoordinate = CoordinateSystemHelper.mapToLv95(MapCoordinate(left, top))
        val scale = MapScaleConverter.zoomToScale(zoom, context.resources.displayMetrics)
        return MapPositionAndZoom(mapCoordinate.east, mapCoordinate.north, scale)
    }
}
