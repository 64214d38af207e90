/*
 * Closed set of two states, Empty and Filled, so a when over it can be exhaustive.
 */
package ch.admin.swisstopo.offline

sealed class OfflineTourSelection {
    object Empty : OfflineTourSelection()
    object Filled : OfflineTourSelection()
}
