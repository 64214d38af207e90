// Stand-in for the absent map engine: the configuration of a tiled layer (used as a type).
package io.ralmetra.mapscore.shared.map.layers.tiled;

public abstract class Tiled2dMapLayerConfig {
}
