/*
 * Declares the actions the routing screen reports back: stepping a day back or forward, swapping
 * points, departure or arrival mode, date and time picks, cancel or confirm, and picking a
 * connection by id.
 */
package routing.publictransport

import java.time.LocalTime

internal interface RoutingCallbacks {
    fun previousDay()
    fun nextDay()
    fun swapPoints()
    fun setSearchMode(isDeparture: Boolean)
    fun selectDate(dateMillis: Long)
    fun selectTime(time: LocalTime)
    fun selectDateTime(dateMillis: Long, isDeparture: Boolean)
    fun cancel()
    fun confirm()
    fun selectItem(connectionId: String)
}
