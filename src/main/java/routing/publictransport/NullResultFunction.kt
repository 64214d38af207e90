/*
 * Ignores its argument and yields null; INSTANCE lets callers share one object.
 */
package routing.publictransport

class NullResultFunction : Function1<Any?, Nothing?> {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = NullResultFunction()
    }
}
