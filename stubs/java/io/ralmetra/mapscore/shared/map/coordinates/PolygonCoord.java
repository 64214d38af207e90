/* Stand-in for the absent map engine: a polygon's outline and its holes. */
package io.ralmetra.mapscore.shared.map.coordinates;

import java.util.ArrayList;

public final class PolygonCoord {
    private final ArrayList<Coord> positions;
    private final ArrayList<ArrayList<Coord>> holes;

    public PolygonCoord(ArrayList<Coord> positions, ArrayList<ArrayList<Coord>> holes) {
        this.positions = positions;
        this.holes = holes;
    }

    public ArrayList<Coord> getPositions() { return positions; }
    public ArrayList<ArrayList<Coord>> getHoles() { return holes; }
}
