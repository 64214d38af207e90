// Stand-in for the absent routing library (garrovan, part of the map engine): callbacks of the routing debug layer (used as a type).
package io.ralmetra.garrovan.garrovan

abstract class GarroVanDebugLayerCallbacks
