package app.calvozo

/**
 * The map's name for the winter routes sheet: the same class.
 */
typealias CalvoZoBottomSheet = CalvoZoFragment
