/*
 * Formats numbers to a fixed or maximum count of decimals. For example, formatTemperature(1) on
 * 3.456 gives "3,5 °C", and a null formatDecimal gives "".
 */
package app.extensions

import java.text.DecimalFormat

internal fun Double.formatTemperature(decimalPlaces: Int): String {
    return (formatDecimal(decimalPlaces, force = true) + " °C").replace(".", ",")
}

internal fun Double?.formatDecimal(decimalPlaces: Int, force: Boolean = false): String {
    val format = DecimalFormat("0." + (if (force) "0" else "#").repeat(decimalPlaces))
    return (this?.let { format.format(it) }) ?: ""
}
