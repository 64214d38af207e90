/*
 * Rounds to the nearest multiple of step, e.g. 7.3 with step 2 gives 8.
 */
package app.extensions

import kotlin.math.round

fun Float.roundToStep(step: Float) = round(this / step) * step
