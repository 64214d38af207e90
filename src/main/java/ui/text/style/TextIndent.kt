/*
 * Stores the first-line and following-line indents as packed Long text units. Equality, hashing
 * and printing go through TextUnit helpers rather than the Long value directly.
 */
package ui.text.style

import unit.TextUnit
import unit.TextUnits

class TextIndent(
    val firstLine: Long = TextUnits.sp(0),
    val restLine: Long = TextUnits.sp(0)
) {
    companion object {
        /**
         * Both indents take the zero-sp defaults.
         */
        val None = TextIndent()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false
        if (!TextUnit.areEqual(firstLine, other.firstLine)) return false
        if (!TextUnit.areEqual(restLine, other.restLine)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = TextUnit.hash(firstLine)
        result = 31 * result + TextUnit.hash(restLine)
        return result
    }

    override fun toString(): String {
        return "TextIndent(firstLine=${TextUnit.asString(firstLine)}, restLine=${TextUnit.asString(restLine)})"
    }
}
