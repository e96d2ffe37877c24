package com.weldeno.base;

import com.weldeno.moduel.bury.IOExe;

/**
 * Runs work off the main thread through the shared IO executor.
 */
public class ExeOperator {
    private ExeOperator() {
    }

    public static void runOnThread(Runnable runnable) {
        IOExe.runOnThread(runnable);
    }
}
