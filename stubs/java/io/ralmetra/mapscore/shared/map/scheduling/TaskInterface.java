// Stand-in for the absent map engine: a task run by the map's scheduler.
package io.ralmetra.mapscore.shared.map.scheduling;

public interface TaskInterface {
    TaskConfig getConfig();

    void run();
}
