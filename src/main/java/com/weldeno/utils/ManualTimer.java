package com.weldeno.utils;

public class ManualTimer {
    private final long delay;

    public ManualTimer(long delayMs) {
        this.delay = delayMs < 0L ? 0L : delayMs;
    }

    public void startTask(Runnable task) {
        if (task == null) {
            return;
        }
        if (this.delay > 0L) {
            try {
                Thread.sleep(this.delay);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        task.run();
    }
}
