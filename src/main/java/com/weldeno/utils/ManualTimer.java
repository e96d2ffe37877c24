package com.weldeno.utils;

/**
 * Runs a task after a fixed delay. The delay blocks the calling thread: the task runs on that
 * thread, not on a timer thread.
 */
public class ManualTimer {
    private final long delay;

    public ManualTimer(long delayMs) {
        delay = delayMs < 0L ? 0L : delayMs;
    }

    public void startTask(Runnable task) {
        if (task == null) {
            return;
        }
        if (delay > 0L) {
            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {
                // Keep the interrupt flag and run the task straight away.
                Thread.currentThread().interrupt();
            }
        }
        task.run();
    }
}
