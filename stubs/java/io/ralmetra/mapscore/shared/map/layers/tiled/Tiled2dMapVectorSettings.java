// Stand-in for the absent map engine: the settings of a tiled vector layer (used as a type).
package io.ralmetra.mapscore.shared.map.layers.tiled;

public abstract class Tiled2dMapVectorSettings {
}
