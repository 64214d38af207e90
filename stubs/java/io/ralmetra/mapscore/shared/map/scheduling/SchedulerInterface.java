// Stand-in for the absent map engine: runs the map's tasks after their delay: GRAPHICS tasks on the main thread (where the map view draws), the others on a worker thread.
package io.ralmetra.mapscore.shared.map.scheduling;

import android.os.Handler;
import android.os.Looper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SchedulerInterface {
    public abstract void addTask(TaskInterface task);

    public abstract void removeTask(String id);

    public abstract void clear();

    public static SchedulerInterface create() {
        return new SchedulerInterface() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private final ScheduledExecutorService workers = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "map-scheduler");
                t.setDaemon(true);
                return t;
            });
            private final Map<String, Runnable> pending = new ConcurrentHashMap<>();

            @Override public void addTask(TaskInterface task) {
                TaskConfig config = task.getConfig();
                String id = config.getId();
                Runnable run = new Runnable() {
                    @Override public void run() {
                        if (pending.remove(id, this)) task.run();
                    }
                };
                pending.put(id, run);
                long delay = Math.max(0, config.getDelay());
                if (config.getExecutionEnvironment() == ExecutionEnvironment.GRAPHICS) {
                    main.postDelayed(run, delay);
                } else {
                    workers.schedule(run, delay, TimeUnit.MILLISECONDS);
                }
            }

            @Override public void removeTask(String id) {
                Runnable run = pending.remove(id);
                if (run != null) main.removeCallbacks(run);
            }

            @Override public void clear() {
                for (Runnable run : pending.values()) main.removeCallbacks(run);
                pending.clear();
            }
        };
    }
}
