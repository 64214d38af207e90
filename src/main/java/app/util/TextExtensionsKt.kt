/*
 * Text helpers: null-safe emptiness check and a pattern matching names.
 */
package app.util

import java.util.regex.Pattern

fun CharSequence?.isNotNullOrEmpty() = this != null && this.isNotEmpty()

val namePattern: Pattern = Pattern.compile("[\\p{L}\\p{M}\\-\\s]+")
