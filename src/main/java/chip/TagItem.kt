/*
 * Pairs a tag's text with whether it is checked.
 */
package chip

data class TagItem(
    val tag: String,
    val isChecked: Boolean
)
