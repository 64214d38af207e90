/*
 * Converts dp and sp to pixels using the system-wide display metrics.
 */
package app.util

import android.content.res.Resources

fun Number.dpToPx(): Float = this.toFloat() * Resources.getSystem().displayMetrics.density
fun Number.spToPx(): Float = this.toFloat() * Resources.getSystem().displayMetrics.scaledDensity
