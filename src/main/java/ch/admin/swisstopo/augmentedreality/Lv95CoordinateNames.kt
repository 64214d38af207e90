package ch.admin.swisstopo.augmentedreality

import ch.admin.swisstopo.net.model.location.Lv95Coordinate

// The AR screen's names for the parts of an LV95 coordinate.
val Lv95Coordinate.east: Double get() = e
val Lv95Coordinate.north: Double get() = n
val Lv95Coordinate.altitude: Double? get() = elevation
