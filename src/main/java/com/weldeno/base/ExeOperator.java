package com.weldeno.base;

import com.weldeno.moduel.bury.IOExe;

public class ExeOperator {
    private ExeOperator() {
    }

    public static void runOnThread(Runnable runnable) {
        IOExe.runOnThread(runnable);
    }
}
