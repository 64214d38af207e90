// Stand-in for the absent map engine: the map library's start-up; it records that it was initialised.
package maplib;

public final class MapLibrary {
    private static volatile boolean initialized;

    private MapLibrary() {}

    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
