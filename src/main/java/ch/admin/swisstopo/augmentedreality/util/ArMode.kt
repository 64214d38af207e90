package ch.admin.swisstopo.augmentedreality.util

/** The AR view's mode, app.ar.math.ArMode, under the name the AR fragment imports. */
typealias ArMode = app.ar.math.ArMode
