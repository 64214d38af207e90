package app.pool

/**
 * Represents a supplier of objects.
 *
 * @param <T> The supplied type.
 */
fun interface Supplier<T> { // keep 'fun'
    /**
     * Returns a new instance.
     *
     * @return New instance.
     */
    operator fun get(): T
}
