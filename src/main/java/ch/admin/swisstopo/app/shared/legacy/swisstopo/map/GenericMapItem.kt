/*
 * Immutable, Serializable record pairing a SelectedType with a title and a data string.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class GenericMapItem(
    val type: SelectedType,
    val title: String,
    val data: String
) : Serializable
