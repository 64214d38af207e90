package ar

/** The ARCore gate under the names the location and POI sheets use. */
typealias ArCoreHelper = app.ar.math.ArCoreSupport

typealias ArCoreChecker = app.ar.math.ArCoreSupport
