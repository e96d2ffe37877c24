package cn.teldero.livesdk.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background tasks on named cached thread pools of daemon threads, one pool per name.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final Map<String, ExecutorService> pools = new HashMap<>();

    private TaskScheduler() {
    }

    public static TaskScheduler instance() {
        return INSTANCE;
    }

    /** Runs the task on the pool called poolName ("default" when null); a null task is ignored. */
    public void execute(Runnable task, String poolName) {
        if (task == null) {
            return;
        }
        poolOf(poolName == null ? "default" : poolName).execute(task);
    }

    private synchronized ExecutorService poolOf(final String name) {
        ExecutorService pool = pools.get(name);
        if (pool == null) {
            final AtomicInteger count = new AtomicInteger();
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Threads are named "<pool>-<n>".
                    Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
            pools.put(name, pool);
        }
        return pool;
    }
}
