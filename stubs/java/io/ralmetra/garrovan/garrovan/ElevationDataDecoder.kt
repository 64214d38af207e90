// Stand-in for the absent routing library (garrovan, part of the map engine): decodes elevation tiles (used as a type).
package io.ralmetra.garrovan.garrovan

abstract class ElevationDataDecoder
