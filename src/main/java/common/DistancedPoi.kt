package common

import ch.admin.swisstopo.augmentedreality.util.models.ArPoi

/** A POI with its position in the scene and its distance from the camera. */
class DistancedPoi(val poi: ArPoi, val position: FloatArray, val distance: Float)
