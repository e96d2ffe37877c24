/*
 * Runs runnables on the main thread through one Handler bound to the main Looper, with immediate,
 * delayed and cancel calls that all ignore null.
 */
package com.weldeno.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread; null runnables are ignored.
 */
public class UIHandler {
    /**
     * Created when the class loads; because it is bound to the main looper, it can be used from
     * any thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UIHandler() {
    }

    public static void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        HANDLER.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        HANDLER.removeCallbacks(runnable);
    }
}
