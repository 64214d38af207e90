package app.extensions

import android.content.res.Resources
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.compose.ui.unit.Dp

/**
 * Converts the density-independent pixel (dp) unit to [PX].
 *
 * @return value [PX] representing the value from [DP].
 */
val @receiver:Dimension(unit = Dimension.DP) Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts [PX] to the density-independent pixel (DP) unit.
 *
 * @return value [DP] representing the value from [PX].
 */
val @receiver:Dimension Int.pxToDp: Dp
    get() = Dp(this / Resources.getSystem().displayMetrics.density)

/**
 * Converts a Android ARGB color to #RGB format
 * Example: #ff0000 (Red)
 *
 * @return String hex representation of the color in #RGB format.
 */
@OptIn(ExperimentalStdlibApi::class)
val @receiver:ColorInt Int.colorToHexRgb: String
    get() {
        val rgba = this.toHexString()
        // Int.toHexString always gives eight lowercase digits with alpha first, so dropping two
        // leaves RRGGBB: 0xFFFF0000 becomes "ffff0000", then "#ff0000".
        val rgb = rgba.substring(2, rgba.length)
        return "#$rgb"
    }
