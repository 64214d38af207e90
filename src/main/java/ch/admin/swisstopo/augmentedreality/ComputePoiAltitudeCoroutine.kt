package ch.admin.swisstopo.augmentedreality

import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import ar.calvevio.HorizonCalculator

/** Computes the minimal altitude for each of the given pois as seen from the current position */
fun ArFragmentOpenGl.computePoiAltitude(pois: List<ArPoi>): List<Double> =
        pois.map { poi ->
            HorizonCalculator.horizonAngle(
                    elevationProvider = elevationProvider,
                    arPoi = poi,
                    posCamSeaLevel =
                            ArVector3d(
                                    eastLv95,
                                    0f,
                                    northLv95
                            ),
                    centerEarth =
                            ArVector3d(
                                    eastLv95,
                                    -6.366743e6f,
                                    northLv95
                            ),
                    offset = ArVector2d(-2.6725e6f, -1.1875e6f)
            ).toDouble()
        }
