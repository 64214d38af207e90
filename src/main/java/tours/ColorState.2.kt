package tours

import ch.admin.swisstopo.app.shared.helpers.UserColor

/**
 * By default the global color counts as chosen and no per-item color is set.
 */
data class ColorState(
    val globalColor: UserColor? = null,
    val tourSpecificColor: UserColor? = null,
    val isGlobalColorSelected: Boolean = true,
)
