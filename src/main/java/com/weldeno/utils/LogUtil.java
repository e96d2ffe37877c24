package com.weldeno.utils;

import android.util.Log;
import com.weldeno.external.HostConfig;
import com.weldeno.moduel.log.Utils;

public class LogUtil {
    private static final String TAG = "CH_SDK";

    private static boolean isLogOn() {
        return HostConfig.DEBUG || Log.isLoggable(TAG, 2);
    }

    public static void d(Object ... args) {
        if (LogUtil.isLogOn()) {
            Log.d(LogUtil.getTag(args), "*" + LogUtil.getContent(args));
        }
    }

    public static void d(Throwable e, Object ... args) {
        if (LogUtil.isLogOn()) {
            Log.d(LogUtil.getTag(args), "*" + Utils.join(LogUtil.getContent(args), e));
        }
    }

    public static void e(Object ... args) {
        if (LogUtil.isLogOn()) {
            Log.e(LogUtil.getTag(args), "*" + LogUtil.getContent(args));
        }
    }

    public static void e(Throwable e) {
        if (LogUtil.isLogOn()) {
            Log.e(TAG, "*" + Utils.join("", e));
        }
    }

    public static void e(Throwable e, Object ... args) {
        if (LogUtil.isLogOn()) {
            Log.e(LogUtil.getTag(args), "*" + Utils.join(LogUtil.getContent(args), e));
        }
    }

    public static void debug(Object ... args) {
        Log.d(LogUtil.getTag(args), LogUtil.getContent(args));
    }

    public static void error(Object ... args) {
        Log.e(LogUtil.getTag(args), LogUtil.getContent(args));
    }

    private static boolean hasTag(Object[] args) {
        return args != null && args.length > 1 && args[0] instanceof String;
    }

    private static String getTag(Object[] args) {
        String tag;
        if (LogUtil.hasTag(args) && (tag = (String)args[0]).length() > 0) {
            return tag;
        }
        return TAG;
    }

    private static String getContent(Object[] args) {
        if (args == null || args.length == 0) {
            return "";
        }
        if (LogUtil.hasTag(args)) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            return Utils.logFormatter(rest);
        }
        return Utils.logFormatter(args);
    }
}
