/*
 * Pairs a color string with an integer index, and is Serializable so it can be stored or passed
 * along.
 */
package ch.admin.swisstopo.app.shared.helpers

import java.io.Serializable

data class UserColor(
    val index: Int,
    val color: String,
) : Serializable
