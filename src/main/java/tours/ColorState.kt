package tours

import ch.admin.swisstopo.app.shared.helpers.UserColor

/**
 * tourSpecificColor is nullable, so a tour may lack its own color.
 * By default the global color counts as chosen and no per-item color is set.
 */
data class ColorState(
    val globalColor: UserColor? = null,
    val tourSpecificColor: UserColor? = null,
    val isGlobalColorSelected: Boolean = true,
)
