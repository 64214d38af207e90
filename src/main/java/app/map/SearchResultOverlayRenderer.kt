/*
 * Draws a search result's geometry on a map through three layers held by this process-wide object:
 * polygons, lines and pin icons. attachToMap rasterizes the pin drawable once and adds the layers
 * to a map, and drawn items appear only on a map the layers were added to. showGeometry clears the
 * layers, dispatches the geometry by subtype to the add methods, and returns its bounding box. The
 * add methods turn position arrays into EPSG:4326 coords and tag each item with a prefixed id.
 * detachFromMap removes the layers from their map and empties them.
 */
package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import graphics.BitmapImage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.net.model.search.boundingBox
import io.ralmetra.mapscore.shared.graphics.common.Color
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.shader.BlendMode
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.PolygonCoord
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import io.ralmetra.mapscore.shared.map.layers.ColorStateList
import io.ralmetra.mapscore.shared.map.layers.SizeType
import io.ralmetra.mapscore.shared.map.layers.icon.IconFactory
import io.ralmetra.mapscore.shared.map.layers.icon.IconLayerInterface
import io.ralmetra.mapscore.shared.map.layers.icon.IconType
import io.ralmetra.mapscore.shared.map.layers.line.LineCapType
import io.ralmetra.mapscore.shared.map.layers.line.LineFactory
import io.ralmetra.mapscore.shared.map.layers.line.LineJoinType
import io.ralmetra.mapscore.shared.map.layers.line.LineLayerInterface
import io.ralmetra.mapscore.shared.map.layers.line.LineStyle
import io.ralmetra.mapscore.shared.map.layers.polygon.PolygonInfo
import io.ralmetra.mapscore.shared.map.layers.polygon.PolygonLayerInterface

object SearchResultOverlayRenderer {

    /**
     * The three layers are created once with the object and reused across maps; attaching and
     * detaching only add them to or remove them from a map.
     */
    private val lineLayer = LineLayerInterface.create()
    private val iconLayer = IconLayerInterface.create()
    private val polygonLayer = PolygonLayerInterface.create()

    /**
     * layersAdded and activeMap together record which map currently holds the layers, so
     * detachFromMap removes them from that map.
     */
    private var layersAdded = false
    private var activeMap: MapInterface? = null

    /**
     * Set on the first attachToMap whose context yields the pin drawable and kept for every later
     * attach; while these stay null, points and multipoints are skipped.
     */
    private var pinIconBitmap: BitmapImage? = null
    private var pinIconSize: Vec2F? = null

    /**
     * Both entries of the line ColorStateList use the same opaque colour.
     */
    private val lineColors = ColorStateList(
        Color(0f, 0.4f, 0.6f, 1f),
        Color(0f, 0.4f, 0.6f, 1f)
    )

    /**
     * Fill and outline reuse the line colour at alpha 0.3 and 0.5.
     */
    private val polygonFillColor = Color(0f, 0.4f, 0.6f, 0.3f)
    private val polygonOutlineColor = Color(0f, 0.4f, 0.6f, 0.5f)

    /**
     * Fully transparent colours, passed as the line style's second ColorStateList.
     */
    private val noColors = ColorStateList(
        Color(0f, 0f, 0f, 0f),
        Color(0f, 0f, 0f, 0f)
    )

    fun attachToMap(context: Context, map: MapInterface) {
        // Attaching again to the same map does nothing; a different map first has the layers
        // removed from the old one, which also empties them.
        if (layersAdded && activeMap == map) return
        detachFromMap()
        activeMap = map

        if (pinIconBitmap == null) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_pin_info)
            if (drawable != null) {
                // Rasterize the pin drawable once so it can be used as icon texture
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                pinIconBitmap = BitmapImage(bitmap)
                pinIconSize = Vec2F(bitmap.width.toFloat(), bitmap.height.toFloat())
            }
        }

        // The layers are added in polygon, line, icon order.
        map.addLayer(polygonLayer.asLayerInterface())
        map.addLayer(lineLayer.asLayerInterface())
        map.addLayer(iconLayer.asLayerInterface())
        layersAdded = true
    }

    /**
     * Empties the layers but leaves them attached to the current map.
     */
    fun clearLayers() {
        lineLayer.clear()
        iconLayer.clear()
        polygonLayer.clear()
    }

    fun showGeometry(geometry: SearchResultGeometry): RectCoord? {
        // Earlier results are removed first, so each call replaces what is shown; the top-level
        // geometry gets an empty id prefix.
        clearLayers()

        addGeometry(geometry, prefix = "")

        // The returned box comes from the geometry's boundingBox() extension, not from what was
        // added to the layers.
        return geometry.boundingBox()
    }

    fun addGeometry(geometry: SearchResultGeometry, prefix: String) {
        // A GeometryCollection recurses back into this method through addGeometryCollection.
        when (geometry) {
            is SearchResultGeometry.Point -> addPoint(geometry, prefix)
            is SearchResultGeometry.MultiPoint -> addMultiPoint(geometry, prefix)
            is SearchResultGeometry.LineString -> addLineString(geometry, prefix)
            is SearchResultGeometry.MultiLineString -> addMultiLineString(geometry, prefix)
            is SearchResultGeometry.Polygon -> addPolygon(geometry, prefix)
            is SearchResultGeometry.MultiPolygon -> addMultiPolygon(geometry, prefix)
            is SearchResultGeometry.GeometryCollection -> addGeometryCollection(geometry, prefix)
        }
    }

    fun addGeometryCollection(collection: SearchResultGeometry.GeometryCollection, prefix: String) {
        // Each member's prefix extends the parent's, so member 1 of a collection that is member 0
        // of the top collection gets the prefix "collection_0_collection_1_", and ids stay apart.
        collection.geometries.forEachIndexed { index, geometry ->
            addGeometry(geometry, "$prefix${"collection_${index}_"}")
        }
    }

    fun addPoint(point: SearchResultGeometry.Point, prefix: String) {
        // Without the rasterized pin, which attachToMap supplies, the point is not drawn and
        // nothing reports it.
        val bitmap = pinIconBitmap ?: return
        val size = pinIconSize ?: return

        // Positions with fewer than two numbers are skipped; the first two are used as x and y,
        // and any third number is ignored because z is set to 0.
        if (point.coordinates.size >= 2) {
            val coord = Coord(
                CoordinateSystemIdentifiers.EPSG4326(),
                point.coordinates[0],
                point.coordinates[1],
                0.0
            )
            // With the empty top-level prefix the id is "point".
            val id = "${prefix}point"
            val icon = IconFactory.createIcon(id, coord, bitmap, size, IconType.INVARIANT, BlendMode.NORMAL)
            iconLayer.add(icon)
        }
    }

    fun addMultiPoint(multiPoint: SearchResultGeometry.MultiPoint, prefix: String) {
        val bitmap = pinIconBitmap ?: return
        val size = pinIconSize ?: return

        multiPoint.coordinates.forEachIndexed { index, coords ->
            if (coords.size >= 2) {
                val coord = Coord(
                    CoordinateSystemIdentifiers.EPSG4326(),
                    coords[0],
                    coords[1],
                    0.0
                )
                // The index counts every entry, including skipped ones, so ids can have gaps, e.g.
                // multipoint_0 and multipoint_2 when entry 1 has fewer than two numbers.
                val id = "${prefix}multipoint_${index}"
                val icon = IconFactory.createIcon(id, coord, bitmap, size, IconType.INVARIANT, BlendMode.NORMAL)
                iconLayer.add(icon)
            }
        }
    }

    fun addLineString(lineString: SearchResultGeometry.LineString, prefix: String) {
        // Positions that are too short are dropped one by one instead of discarding the whole
        // line; a line left with no positions is not added.
        val coords = lineString.coordinates.mapNotNull { point ->
            if (point.size >= 2) {
                Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
            } else {
                null
            }
        }

        if (coords.isNotEmpty()) {
            val info = LineFactory.createLine("${prefix}linestring", ArrayList(coords), createLineStyle())
            lineLayer.add(info)
        }
    }

    fun addMultiLineString(multiLineString: SearchResultGeometry.MultiLineString, prefix: String) {
        multiLineString.coordinates.forEachIndexed { index, line ->
            val coords = line.mapNotNull { point ->
                if (point.size >= 2) {
                    Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
                } else {
                    null
                }
            }

            if (coords.isNotEmpty()) {
                // As with multipoints, the index counts every line, including ones left empty and
                // not added.
                val info = LineFactory.createLine("${prefix}multilinestring_${index}", ArrayList(coords), createLineStyle())
                lineLayer.add(info)
            }
        }
    }

    fun addPolygon(polygon: SearchResultGeometry.Polygon, prefix: String) {
        // A polygon with no rings adds nothing.
        if (polygon.coordinates.isEmpty()) return

        // Ring 0 is the exterior; the remaining rings become holes.
        val exterior = polygon.coordinates[0].mapNotNull { point ->
            if (point.size >= 2) {
                Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
            } else {
                null
            }
        }

        // If the exterior keeps no valid positions, the holes are ignored and nothing is added.
        if (exterior.isEmpty()) return

        // Holes are filtered the same way, but a hole left with no positions is still passed on as
        // an empty list.
        val holes = if (polygon.coordinates.size > 1) {
            polygon.coordinates.drop(1).map { ring ->
                ring.mapNotNull { point ->
                    if (point.size >= 2) {
                        Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
                    } else {
                        null
                    }
                }
            }
        } else {
            emptyList()
        }

        // Each ring is copied into an ArrayList for PolygonCoord.
        val coordinates = PolygonCoord(ArrayList(exterior), ArrayList(holes.map { ArrayList(it) }))
        val info = PolygonInfo("${prefix}polygon", coordinates, polygonFillColor, polygonOutlineColor)
        polygonLayer.add(info)
    }

    fun addMultiPolygon(multiPolygon: SearchResultGeometry.MultiPolygon, prefix: String) {
        // Each member is handled like addPolygon, but return@forEachIndexed skips only the current
        // member; ids follow the member's index, e.g. multipolygon_3.
        multiPolygon.coordinates.forEachIndexed { index, polygon ->
            if (polygon.isEmpty()) return@forEachIndexed

            val exterior = polygon[0].mapNotNull { point ->
                if (point.size >= 2) {
                    Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
                } else {
                    null
                }
            }

            if (exterior.isEmpty()) return@forEachIndexed

            val holes = if (polygon.size > 1) {
                polygon.drop(1).map { ring ->
                    ring.mapNotNull { point ->
                        if (point.size >= 2) {
                            Coord(CoordinateSystemIdentifiers.EPSG4326(), point[0], point[1], 0.0)
                        } else {
                            null
                        }
                    }
                }
            } else {
                emptyList()
            }

            val coordinates = PolygonCoord(ArrayList(exterior), ArrayList(holes.map { ArrayList(it) }))
            val info = PolygonInfo("${prefix}multipolygon_${index}", coordinates, polygonFillColor, polygonOutlineColor)
            polygonLayer.add(info)
        }
    }

    /**
     * Each line gets a new style built from the shared colours, with SizeType.SCREEN_PIXEL, round
     * caps and round joins.
     */
    fun createLineStyle(): LineStyle = LineStyle(
        lineColors, noColors, 1f, 0f, SizeType.SCREEN_PIXEL, 8f, ArrayList(), 0f, 0f,
        LineCapType.ROUND, LineJoinType.ROUND, 0.0f, false, 0.0f
    )

    fun detachFromMap() {
        // If the layers were never added to a map there is nothing to remove, so repeated calls
        // change nothing.
        if (!layersAdded) return
        activeMap?.removeLayer(lineLayer.asLayerInterface())
        activeMap?.removeLayer(iconLayer.asLayerInterface())
        activeMap?.removeLayer(polygonLayer.asLayerInterface())
        // Content is cleared so that a later attach to another map starts with empty layers.
        clearLayers()
        activeMap = null
        layersAdded = false
    }
}
