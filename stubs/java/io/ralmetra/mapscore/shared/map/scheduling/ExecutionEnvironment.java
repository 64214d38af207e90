// Stand-in for the absent map engine: where a scheduled task runs (GRAPHICS: the map view's thread).
package io.ralmetra.mapscore.shared.map.scheduling;

public enum ExecutionEnvironment {
    IO,
    COMPUTATION,
    GRAPHICS
}
