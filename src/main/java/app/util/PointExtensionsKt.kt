/*
 * Euclidean distance between two integer points, computed in floats.
 */
package app.util

import android.graphics.Point
import com.google.android.material.math.MathUtils

fun Point.distanceTo(other: Point): Float =
    MathUtils.dist(x.toFloat(), y.toFloat(), other.x.toFloat(), other.y.toFloat())
