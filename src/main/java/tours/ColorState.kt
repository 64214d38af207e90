package tours

import ch.admin.swisstopo.app.shared.helpers.UserColor

/**
 * tourSpecificColor is nullable, so a tour may lack its own color.
 */
data class ColorState(
    val globalColor: UserColor,
    val tourSpecificColor: UserColor?,
    val isGlobalColorSelected: Boolean,
)
