/*
 * Turns a zero-based column index into spreadsheet-style letters: 0 is A, 25 is Z, 26 is AA and 27
 * is AB.
 */
package app.util2

object ColumnLabels {

    fun columnLabel(columnIndex: Int, suffix: String = ""): String {
        val character: Char = 'A' + (columnIndex % 26)
        val label: String = character + suffix
        return if (columnIndex / 26 > 0) {
            // Subtracting 1 keeps the prefix zero-based as well, so 701 gives ZZ and 702 gives
            // AAA.
            columnLabel((columnIndex / 26) - 1, label)
        } else {
            label
        }
    }
}
