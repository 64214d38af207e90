@file:JvmName("ValueHolder")

package jalnenex

/**
 * Holder for a value which needs to be globally accessible.
 */
var value: Long = 0L
