package app.trails

/**
 * The map's name for the trail closure sheet: the same class.
 */
typealias TrailClosureBottomSheet = app.evrovik.EvroVikBottomSheet
