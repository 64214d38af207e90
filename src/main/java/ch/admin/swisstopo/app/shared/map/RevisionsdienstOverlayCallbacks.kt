/*
 * Selecting a Meldung arrives as a JSON string with a numeric status, deselecting carries nothing,
 * and selection changes report Lv95Coordinate points.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

abstract class RevisionsdienstOverlayCallbacks {
    abstract fun didDeselectMeldung()

    abstract fun didSelectMeldung(itemJson: String, status: Long)

    abstract fun didUpdateSelection(points: ArrayList<Lv95Coordinate>)
}
