/* Stand-in for the absent map engine: converts coordinates between EPSG:2056 (LV95) and
   EPSG:4326 (WGS84) with the published approximation formulas for Switzerland (about 1 m). */
package io.ralmetra.mapscore.shared.map.coordinates;

public abstract class CoordinateConversionHelperInterface {

    public abstract Coord convert(int to, Coord coordinate);

    private static final CoordinateConversionHelperInterface INSTANCE = new CoordinateConversionHelperInterface() {
        @Override public Coord convert(int to, Coord c) {
            int from = c.getSystemIdentifier();
            if (from == to) return c;
            if (from == CoordinateSystemIdentifiers.EPSG4326() && to == CoordinateSystemIdentifiers.EPSG2056()) {
                return wgs84ToLv95(c);
            }
            if (from == CoordinateSystemIdentifiers.EPSG2056() && to == CoordinateSystemIdentifiers.EPSG4326()) {
                return lv95ToWgs84(c);
            }
            throw new IllegalArgumentException("No conversion from EPSG:" + from + " to EPSG:" + to);
        }
    };

    public static CoordinateConversionHelperInterface independentInstance() {
        return INSTANCE;
    }

    static Coord wgs84ToLv95(Coord c) {
        double phi = (c.getY() * 3600 - 169028.66) / 10000;
        double lambda = (c.getX() * 3600 - 26782.5) / 10000;
        double east = 2600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi
                - 0.36 * lambda * phi * phi - 44.54 * lambda * lambda * lambda;
        double north = 1200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi
                - 194.56 * lambda * lambda * phi + 119.79 * phi * phi * phi;
        double height = c.getZ() - 49.55 + 2.73 * lambda + 6.94 * phi;
        return new Coord(CoordinateSystemIdentifiers.EPSG2056(), east, north, height);
    }

    static Coord lv95ToWgs84(Coord c) {
        double y = (c.getX() - 2600000) / 1000000;
        double x = (c.getY() - 1200000) / 1000000;
        double lambda = 2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * x * x - 0.0436 * y * y * y;
        double phi = 16.9023892 + 3.238272 * x - 0.270978 * y * y - 0.002528 * x * x
                - 0.0447 * y * y * x - 0.0140 * x * x * x;
        double height = c.getZ() + 49.55 - 12.60 * y - 22.64 * x;
        return new Coord(CoordinateSystemIdentifiers.EPSG4326(), lambda * 100 / 36, phi * 100 / 36, height);
    }
}
