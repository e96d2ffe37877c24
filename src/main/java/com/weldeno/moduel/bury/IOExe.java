/*
 * Sends work either to one lazily created background thread or to the UI thread through UIHandler.
 * The executor has a single thread, so queued tasks run one at a time in submission order, which
 * keeps the file reads and writes in RWUtils from overlapping.
 */
package com.weldeno.moduel.bury;

import com.weldeno.internal.UIHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final public class IOExe {

    /**
     * volatile together with the double check in getExecutor means only one executor is ever
     * created, even when threads race on first use.
     */
    private static volatile ExecutorService EXECUTORS_INSTANCE = null;

    private static Executor getExecutor() {
        if (EXECUTORS_INSTANCE == null) {
            synchronized (IOExe.class) {
                if (EXECUTORS_INSTANCE == null) {
                    EXECUTORS_INSTANCE = Executors.newSingleThreadExecutor();
                }
            }
        }
        return EXECUTORS_INSTANCE;
    }

    public static void runOnThread(Runnable runnable) {
        IOExe.getExecutor().execute(runnable);
    }

    public static void runOnUIThread(Runnable r) {
        UIHandler.post(r);
    }
}
