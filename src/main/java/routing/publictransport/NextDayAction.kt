/*
 * Turns the callbacks' nextDay action into a no-argument function that forwards every call.
 */
package routing.publictransport

internal class NextDayAction(
    private val callbacks: RoutingCallbacks,
) : () -> Unit {

    override fun invoke() {
        callbacks.nextDay()
    }
}
