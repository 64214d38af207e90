package app.util

import android.graphics.Point
import geometry.distance

/**
 * Converts both points' integer coordinates to Float before measuring the distance.
 */
fun Point.distanceTo(other: Point): Float =
    distance(x.toFloat(), y.toFloat(), other.x.toFloat(), other.y.toFloat())
