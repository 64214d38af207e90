/*
 * Four kinds of selectable map item, used as the type of a GenericMapItem.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

enum class SelectedType {
    HTML,
    GESPERRTE_WEGE,
    HERDENSCHUTZ,
    SCHIESSBETRIEBE
}
