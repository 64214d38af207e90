/*
 * Immutable display state and click handler for one tag or filter card.
 */
package tours

data class TagAndFilterCard(
    val label: String,
    val showX: Boolean,
    val isSelected: Boolean,
    val isEnabled: Boolean,
    val leadingIcon: Int? = null,
    val onClick: () -> Unit,
)
