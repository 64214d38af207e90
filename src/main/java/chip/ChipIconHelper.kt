/*
 * Shows a brand icon on a Material chip only when the chip's text contains "ubique" in any letter
 * case, picking the white drawable for dark backgrounds. For any other chip it hides and clears
 * the icon.
 */
package chip

import androidx.core.content.ContextCompat
import ch.admin.swisstopo.R
import com.google.android.material.chip.Chip

internal object ChipIconHelper {

    fun Chip.applyBrandIcon(onDarkBackground: Boolean = false) {
        val isBrandTag = text.toString().contains(
            "ubique",
            ignoreCase = true
        )
        isChipIconVisible = isBrandTag
        // Brand chips copy the chip's end padding to the icon's start padding, while other chips
        // get none.
        iconStartPadding = if (isBrandTag) chipEndPadding else 0f
        chipIcon = if (isBrandTag) {
            ContextCompat.getDrawable(
                context,
                if (onDarkBackground) R.drawable.ic_ubique_white else R.drawable.ic_ubique_chip
            )
        } else {
            null
        }
    }
}
