/*
 * Supplies default titles for start points, end points, waypoints and imported tours, and has no
 * native proxy, so an implementation must come from the JVM side.
 */
package ch.admin.swisstopo.app.shared.helpers

/**
 * Provides localized default titles.
 */
abstract class LocalizationDelegate {
    abstract fun startpointDefaultTitle(): String

    abstract fun endpointDefaultTitle(): String

    abstract fun importedTourDefaultTitle(): String

    abstract fun waypointDefaultTitle(): String
}
