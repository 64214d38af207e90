// Stand-in for the absent map engine: a filled polygon placed on the map.
package io.ralmetra.mapscore.shared.map.layers.polygon;

import io.ralmetra.mapscore.shared.graphics.common.Color;
import io.ralmetra.mapscore.shared.map.coordinates.PolygonCoord;

public final class PolygonInfo {
    private final String identifier;
    private final PolygonCoord coordinates;
    private final Color color;
    private final Color highlightColor;

    public PolygonInfo(String identifier, PolygonCoord coordinates, Color color, Color highlightColor) {
        this.identifier = identifier;
        this.coordinates = coordinates;
        this.color = color;
        this.highlightColor = highlightColor;
    }

    public String getIdentifier() { return identifier; }
    public PolygonCoord getCoordinates() { return coordinates; }
    public Color getColor() { return color; }
    public Color getHighlightColor() { return highlightColor; }
}
