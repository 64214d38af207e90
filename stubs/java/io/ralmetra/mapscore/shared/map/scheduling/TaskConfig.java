// Stand-in for the absent map engine: the id, delay (ms), priority and thread of a task.
package io.ralmetra.mapscore.shared.map.scheduling;

public final class TaskConfig {
    private final String id;
    private final long delay;
    private final TaskPriority priority;
    private final ExecutionEnvironment executionEnvironment;

    public TaskConfig(String id, long delay, TaskPriority priority, ExecutionEnvironment executionEnvironment) {
        this.id = id;
        this.delay = delay;
        this.priority = priority;
        this.executionEnvironment = executionEnvironment;
    }

    public String getId() { return id; }
    public long getDelay() { return delay; }
    public TaskPriority getPriority() { return priority; }
    public ExecutionEnvironment getExecutionEnvironment() { return executionEnvironment; }
}
