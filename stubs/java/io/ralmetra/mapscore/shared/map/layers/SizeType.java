// Stand-in for the absent map engine: the unit of a line width.
package io.ralmetra.mapscore.shared.map.layers;

public enum SizeType {
    SCREEN_PIXEL,
    MAP_UNIT
}
