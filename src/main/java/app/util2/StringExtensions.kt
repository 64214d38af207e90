package app.util2

/**
 * The string without surrounding whitespace, or null if nothing is left.
 */
fun String.trimToNull(): String? = trim().takeIf { it.isNotEmpty() }
