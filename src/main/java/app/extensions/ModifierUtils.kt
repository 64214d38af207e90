package app.extensions

import androidx.compose.ui.Modifier

/**
 * Conditionally applies a [Modifier] to the current instance based on a boolean condition.
 *
 * This function allows for conditional addition of modifiers to a [Modifier] chain. If the
 * provided [condition] is true, the specified [modifier] function will be applied to the current
 * instance. If the [condition] is false, the current instance is returned unchanged.
 *
 * @param condition A boolean flag that determines whether the additional modifier should be
 *   applied.
 * @param modifier A lambda function that takes a [Modifier] as input and returns a modified
 *   [Modifier]. This allows applying more modifiers when the condition is true.
 * @return A [Modifier] that is either extended with the provided [modifier] if the condition is
 *   true, or the original instance if the condition is false.
 */
fun Modifier.applyIf(condition: Boolean, modifier: Modifier.() -> Modifier) = if (condition) {
    // The lambda gets a fresh Modifier rather than this, so only its additions are appended once
    // by then and the existing chain is not duplicated.
    this.then(modifier(Modifier))
} else {
    this
}
