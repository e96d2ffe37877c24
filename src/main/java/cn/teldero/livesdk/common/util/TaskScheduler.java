package cn.teldero.livesdk.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final Map<String, ExecutorService> pools = new HashMap<String, ExecutorService>();

    private TaskScheduler() {
    }

    public static TaskScheduler instance() {
        return INSTANCE;
    }

    public void execute(Runnable task, String poolName) {
        if (task == null) {
            return;
        }
        this.poolOf(poolName == null ? "default" : poolName).execute(task);
    }

    private synchronized ExecutorService poolOf(final String name) {
        ExecutorService pool = this.pools.get(name);
        if (pool == null) {
            final AtomicInteger count = new AtomicInteger();
            pool = Executors.newCachedThreadPool(new ThreadFactory(){

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            this.pools.put(name, pool);
        }
        return pool;
    }
}
