/*
 * Callback whose every method throws NullPointerException when called.
 */
package callback

class NullCallback : Callback {
    fun intValue(): Int = throw NullPointerException()

    fun booleanValue(): Boolean = throw NullPointerException()

    override fun run() = throw NullPointerException()
}
