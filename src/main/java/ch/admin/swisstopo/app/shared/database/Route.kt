/*
 * Serializable route made of an ordered list of Routepoint entries.
 */
package ch.admin.swisstopo.app.shared.database

import java.io.Serializable

data class Route(val points: ArrayList<Routepoint>) : Serializable
