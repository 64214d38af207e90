/*
 * Pairs a direction in degrees with its localized label as a serializable value.
 */
package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString

import java.io.Serializable

data class GeologiePoiViewingDirection(
	val degrees: Double,
	val label: LocalizedString
): Serializable
