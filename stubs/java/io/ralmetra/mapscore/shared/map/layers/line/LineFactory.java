// Stand-in for the absent map engine: creates lines.
package io.ralmetra.mapscore.shared.map.layers.line;

import io.ralmetra.mapscore.shared.map.coordinates.Coord;
import java.util.ArrayList;

public abstract class LineFactory {
    public static LineInfoInterface createLine(String identifier, ArrayList<Coord> coordinates, LineStyle style) {
        return new LineInfoInterface() {
            @Override public String getIdentifier() { return identifier; }
            @Override public ArrayList<Coord> getCoordinates() { return coordinates; }
            @Override public LineStyle getStyle() { return style; }
        };
    }
}
