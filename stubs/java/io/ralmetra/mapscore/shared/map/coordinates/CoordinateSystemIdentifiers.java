/* Stand-in for the absent map engine: the ids of the coordinate systems the app uses (EPSG codes). */
package io.ralmetra.mapscore.shared.map.coordinates;

public final class CoordinateSystemIdentifiers {
    private CoordinateSystemIdentifiers() {}

    /** LV95 (Swiss CH1903+). */
    public static int EPSG2056() { return 2056; }

    /** WGS84 longitude/latitude. */
    public static int EPSG4326() { return 4326; }
}
