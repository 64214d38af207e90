// Stand-in for the absent map engine: the join of two line segments.
package io.ralmetra.mapscore.shared.map.layers.line;

public enum LineJoinType {
    BEVEL,
    ROUND,
    MITER
}
