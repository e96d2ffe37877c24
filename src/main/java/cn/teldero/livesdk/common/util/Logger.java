/*
 * Shares a static tag and debug flag across all callers, changed only through init. The d methods
 * write only while sDebug is true, whereas i, w and e always write. The tagged overloads go
 * through tagOf so every line keeps the SDK prefix.
 */
package cn.teldero.livesdk.common.util;

import android.util.Log;

/**
 * Log wrapper with one SDK-wide tag; debug lines are written only after init(true, ...).
 */
public class Logger {
    private static String sTag = "TeldeRoLive";
    private static boolean sDebug = false;

    private Logger() {
    }

    public static void init(boolean debug, String tag) {
        sDebug = debug;
        // A null or empty tag leaves the current tag alone, so init(true, null) just switches
        // debugging on.
        if (tag != null && tag.length() > 0) {
            sTag = tag;
        }
    }

    public static void d(Object msg) {
        if (sDebug) {
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        Log.i(sTag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(sTag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }

    /**
     * Uses the throwable's message as the text; a null throwable logs "null" with no stack trace.
     */
    public static void e(Throwable tr) {
        Log.e(sTag, String.valueOf(tr != null ? tr.getMessage() : null), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(sTag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tagOf(tag), String.valueOf(msg), tr);
    }

    /** The SDK tag, suffixed with "-tag" when a tag is given. */
    private static String tagOf(String tag) {
        // For example, sTag "TeldeRoLive" with tag "net" gives "TeldeRoLive-net".
        return tag == null || tag.length() == 0 ? sTag : sTag + "-" + tag;
    }
}
