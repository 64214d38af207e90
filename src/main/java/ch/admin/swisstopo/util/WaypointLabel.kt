package ch.admin.swisstopo.util

/** Labels of the intermediate waypoints of a tour: 0 -> "1", 1 -> "2", ... */
object WaypointLabel {
    fun label(index: Int): String = (index + 1).toString()
}
