/*
 * Offers coordinate conversions between the Lv95, WGS84, CH1903 and map systems, as well as
 * distances, length scaling, zoom mapping, location parsing and WGS84 formatting, all as static
 * methods. Each method forwards its arguments to a same-named static native method in CppProxy and
 * returns that result unchanged. No Java state is involved, so no instance is needed. CppProxy
 * still keeps the usual handle pattern: a private constructor that rejects a zero handle, and a
 * finalizer that releases the native object at most once.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.MapCoordinate;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declares no abstract methods; callers use the static methods and need no instance.
 */
public abstract class CoordinateSystemHelper {
    /**
     * Returns a LineDistanceResult whose closest point and float parameter are both computed
     * natively from the point and the two line end points.
     */
    public static LineDistanceResult distanceToLine(Lv95Coordinate point, Lv95Coordinate lineStartPointInLine, Lv95Coordinate lineEndPointInLine) {
        return CppProxy.distanceToLine(point, lineStartPointInLine, lineEndPointInLine);
    }

    public static MapCoordinate lv95ToMap(Lv95Coordinate lv95Coordinate) {
        return CppProxy.lv95ToMap(lv95Coordinate);
    }

    public static Lv95Coordinate mapToLv95(MapCoordinate mapCoordinate) {
        return CppProxy.mapToLv95(mapCoordinate);
    }

    /**
     * Float in and float out, like mapLengthInMeters, so results carry only float precision.
     */
    public static float meterInMapLength(float mapLength) {
        return CppProxy.meterInMapLength(mapLength);
    }

    public static float mapLengthInMeters(float meter) {
        return CppProxy.mapLengthInMeters(meter);
    }

    public static float distance(Lv95Coordinate a, Lv95Coordinate b) {
        return CppProxy.distance(a, b);
    }

    public static MapCoordinate wgs84ToMap(Wgs84Coordinate wgs84Coordinate) {
        return CppProxy.wgs84ToMap(wgs84Coordinate);
    }

    public static Lv95Coordinate wgs84ToLv95(Wgs84Coordinate coordinate) {
        return CppProxy.wgs84ToLv95(coordinate);
    }

    /**
     * Takes an int zoom and returns a float, while zoomSwisstopoSearchToSwisstopoMap below returns
     * an int.
     */
    public static float zoomSwisstopoToMap(int zoom) {
        return CppProxy.zoomSwisstopoToMap(zoom);
    }
    public static int zoomSwisstopoSearchToSwisstopoMap(int zoom) {
        return CppProxy.zoomSwisstopoSearchToSwisstopoMap(zoom);
    }

    public static Wgs84Coordinate lv95ToWgs84(Lv95Coordinate coordinate) {
        return CppProxy.lv95ToWgs84(coordinate);
    }
    /**
     * The string is parsed entirely in native code; what an unparsable input yields is decided
     * there.
     */
    public static Lv95Coordinate parseAnyFormatAndReturnLv95(String inputLocation) {
        return CppProxy.parseAnyFormatAndReturnLv95(inputLocation);
    }
    public static Ch1903Coordinate lv95ToCh1903(Lv95Coordinate coordinate) {
        return CppProxy.lv95ToCh1903(coordinate);
    }

    /**
     * Takes the coordinate alongside the altitude value, and both go to native code.
     */
    public static float wgs84ToLv95Altitude(Wgs84Coordinate coordinate, float wgs84Altitude) {
        return CppProxy.wgs84ToLv95Altitude(coordinate, wgs84Altitude);
    }

    public static String formatWgs84(Wgs84Coordinate wgs84Coordinates) {
        return CppProxy.formatWgs84(wgs84Coordinates);
    }
    /**
     * Takes the same input as formatWgs84 and returns its own native string unchanged.
     */
    public static String formatWgs84Twoline(Wgs84Coordinate wgs84Coordinates) {
        return CppProxy.formatWgs84Twoline(wgs84Coordinates);
    }

    /**
     * Holds a handle like the other proxies, though every conversion shown here is static and uses
     * none.
     */
    public static final class CppProxy extends CoordinateSystemHelper {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * Private, and it rejects a zero handle with a RuntimeException, so only a non-zero handle
         * can be stored.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet lets only the first caller, whether explicit or from finalize, reach
            // nativeDestroy.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        public void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        public static native LineDistanceResult distanceToLine(Lv95Coordinate point, Lv95Coordinate lineStartPointInLine, Lv95Coordinate lineEndPointInLine);

        public static native MapCoordinate lv95ToMap(Lv95Coordinate lv95Coordinate);

        public static native Lv95Coordinate mapToLv95(MapCoordinate mapCoordinate);

        public static native float meterInMapLength(float mapLength);

        public static native float mapLengthInMeters(float meter);

        public static native float distance(Lv95Coordinate a, Lv95Coordinate b);

        public static native MapCoordinate wgs84ToMap(Wgs84Coordinate wgs84Coordinate);

        public static native Lv95Coordinate wgs84ToLv95(Wgs84Coordinate coordinate);

        public static native float zoomSwisstopoToMap(int zoom);

        public static native int zoomSwisstopoSearchToSwisstopoMap(int zoom);

        public static native Wgs84Coordinate lv95ToWgs84(Lv95Coordinate coordinate);

        public static native Lv95Coordinate parseAnyFormatAndReturnLv95(String inputLocation);

        public static native Ch1903Coordinate lv95ToCh1903(Lv95Coordinate coordinate);

        public static native float wgs84ToLv95Altitude(Wgs84Coordinate coordinate, float wgs84Altitude);

        public static native String formatWgs84(Wgs84Coordinate wgs84Coordinates);

        public static native String formatWgs84Twoline(Wgs84Coordinate wgs84Coordinates);
    }
}
