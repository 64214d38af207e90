// Stand-in for the absent map engine: the end cap of a line.
package io.ralmetra.mapscore.shared.map.layers.line;

public enum LineCapType {
    BUTT,
    ROUND,
    SQUARE
}
