/*
 * Draws a tour's route into a bitmap and places it in LV95 map coordinates. The route's padded
 * east/north bounding box is mapped to pixels and rescaled so the bitmap holds about 2048 × 2048
 * pixels, then the route is stroked once in the user's colour. The returned texture carries the
 * box's north-west corner and its size in coordinate units, not pixels; without route points it
 * returns null.
 */
package app.tour.texture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import kotlin.math.roundToInt
import kotlin.math.sqrt

object TourTextureFactory {
    fun createTexture(context: Context, tourDetail: TourDetail, userColor: UserColor): TourTexture? {
        val routePoints = tourDetail.route?.points ?: return null
        if (routePoints.isEmpty()) return null
        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE

        var maxX = Double.MIN_VALUE
        var maxY = Double.MIN_VALUE

        for (point in routePoints) {
            val x = point.coordinate.east
            val y = point.coordinate.north
            if (x < minX) {
                minX = x
            }
            if (x > maxX) {
                maxX = x
            }
            if (y < minY) {
                minY = y
            }

            if (y > maxY) {
                maxY = y
            }
        }

        // The padding is scaled with the route, so it keeps the rounded stroke ends near the box
        // edges inside the bitmap.
        val padding = 30.0
        val west = minX - padding
        val north = maxY + padding
        val width = (maxX + padding) - west
        val widthPx = (width * 1.0).roundToInt()
        val height = (north) - (minY - padding)
        val heightPx = (height * 1.0).roundToInt()

        // Scale the bitmap so that its area stays within 2048 x 2048 pixels
        val maxTextureAreaPx = 2048.0 * 2048.0
        // One factor for both axes keeps the aspect ratio: a 1000 × 500 box gives sqrt(4194304 /
        // 500000) ≈ 2.896, so a 2896 × 1448 px bitmap; small tours are scaled up, not only down.
        val textureScaleToMaxAreaPx = sqrt(maxTextureAreaPx / (widthPx.toDouble() * heightPx))
        val texWidth = (widthPx * textureScaleToMaxAreaPx).toInt()
        val texHeight = (heightPx * textureScaleToMaxAreaPx).toInt()
        val scale = 1.0 * textureScaleToMaxAreaPx
        val strokeWidth = 15.0

        val path = Path().apply {
            // X grows eastward from west, while Y is flipped as north minus northing because
            // bitmap rows grow downward.
            moveTo(((routePoints.first().coordinate.east - west) * scale).toFloat(), ((north - routePoints.first().coordinate.north) * scale).toFloat())
            val coordinates = routePoints.map { it.coordinate }
            coordinates.forEach { coordinate ->
                lineTo(((coordinate.east - west) * scale).toFloat(), ((north - coordinate.north) * scale).toFloat())
            }
        }

        val paint = Paint().apply {
            isAntiAlias = true
            this.color = Color.parseColor(userColor.color)
            alpha = 204
            // The width is given in coordinate units and scaled like the route, so it stays 15
            // units wide on the map.
            this.strokeWidth = (strokeWidth * scale).toFloat()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
        }

        val texture = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888)
        val texCanvas = Canvas(texture)
        texCanvas.drawPath(path, paint)

        return TourTexture(
            coordinate = Lv95Coordinate(
                west,
                north
            ),
            width,
            height,
            texture = texture
        )
    }
}
