package com.weldeno.utils;

import android.util.Log;

import com.weldeno.external.HostConfig;
import com.weldeno.moduel.log.Utils;

/**
 * SDK logging. d/e log only in debug builds or when the "CH_SDK" tag is loggable at VERBOSE;
 * debug/error always log. When there are two or more arguments and the first is a String, it is
 * used as the tag and the rest form the message.
 */
public class LogUtil {
    private static final String TAG = "CH_SDK";

    private static boolean isLogOn() {
        return HostConfig.DEBUG || Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void d(Object ... args) {
        if (isLogOn()) {
            Log.d(getTag(args), "*" + getContent(args));
        }
    }

    public static void d(Throwable e, Object ... args) {
        if (isLogOn()) {
            Log.d(getTag(args), "*" + Utils.join(getContent(args), e));
        }
    }

    public static void e(Object ... args) {
        if (isLogOn()) {
            Log.e(getTag(args), "*" + getContent(args));
        }
    }

    public static void e(Throwable e) {
        if (isLogOn()) {
            Log.e(TAG, "*" + Utils.join("", e));
        }
    }

    public static void e(Throwable e, Object ... args) {
        if (isLogOn()) {
            Log.e(getTag(args), "*" + Utils.join(getContent(args), e));
        }
    }

    public static void debug(Object ... args) {
        Log.d(getTag(args), getContent(args));
    }

    public static void error(Object ... args) {
        Log.e(getTag(args), getContent(args));
    }

    private static boolean hasTag(Object[] args) {
        return args != null && args.length > 1 && args[0] instanceof String;
    }

    private static String getTag(Object[] args) {
        if (hasTag(args)) {
            String tag = (String) args[0];
            if (tag.length() > 0) {
                return tag;
            }
        }
        return TAG;
    }

    private static String getContent(Object[] args) {
        if (args == null || args.length == 0) {
            return "";
        }
        // An empty leading String still counts as a tag and is left out of the message.
        if (hasTag(args)) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            return Utils.logFormatter(rest);
        }
        return Utils.logFormatter(args);
    }
}
