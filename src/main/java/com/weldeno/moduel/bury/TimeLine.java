/*
 * Keeps one process-wide start time, set on the first get() or forced by reset(); Event reads it
 * into tl when it is created.
 */
package com.weldeno.moduel.bury;

public class TimeLine {
    private static long startTimeLine = 0;

    public static long get() {
        // Zero means unset, so the first get() fixes the start time and later calls return it
        // unchanged until reset().
        if (startTimeLine == 0) {
            startTimeLine = System.currentTimeMillis();
        }
        return startTimeLine;
    }

    public static String getString() {
        return String.valueOf(get());
    }

    public static void reset() {
        startTimeLine = System.currentTimeMillis();
    }
}
