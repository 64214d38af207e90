// Stand-in for the absent map engine: a line placed on the map.
package io.ralmetra.mapscore.shared.map.layers.line;

import io.ralmetra.mapscore.shared.map.coordinates.Coord;
import java.util.ArrayList;

public abstract class LineInfoInterface {
    public abstract String getIdentifier();

    public abstract ArrayList<Coord> getCoordinates();

    public abstract LineStyle getStyle();
}
