/*
 * Holds one geology point of interest as an immutable, Java-serializable record with an optional
 * viewing direction, so every field type must itself be serializable.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

import java.io.Serializable

data class GeologiePoiInfo(
	val identifier: Long,
	val viewingDirection: GeologiePoiViewingDirection?,
	val images: ArrayList<GeologiePoiImage>,
	val type: LocalizedString,
	val poiDescription: LocalizedString,
	val title: LocalizedString,
	val lv95Coordinate: Lv95Coordinate,
) : Serializable
