/*
 * Turns the callbacks' previousDay action into a no-argument function that forwards every call.
 */
package routing.publictransport

internal class PreviousDayAction(
    private val callbacks: RoutingCallbacks,
) : () -> Unit {

    override fun invoke() {
        callbacks.previousDay()
    }
}
