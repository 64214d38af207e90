// Stand-in for the absent map engine: the terrain library's start-up; it records that it was initialised.
package terrainlib;

public final class TerrainLibrary {
    private static volatile boolean initialized;

    private TerrainLibrary() {}

    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
