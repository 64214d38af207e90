// Stand-in for the absent map engine: the priority of a scheduled task.
package io.ralmetra.mapscore.shared.map.scheduling;

public enum TaskPriority {
    HIGH,
    NORMAL,
    LOW
}
