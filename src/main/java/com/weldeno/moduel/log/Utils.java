/*
 * Formats log arguments into one line and appends stack traces to messages for the log module.
 * logFormatter separates the arguments with a space and hands each one to appendValue. appendValue
 * spells out maps and object arrays, recursing into array elements, and expands throwables into
 * full stack traces; the remaining helpers forward to device and date utilities.
 */
package com.weldeno.moduel.log;

import android.util.Log;
import com.weldeno.utils.HostDeviceUtil;
import java.util.Date;
import java.util.Map;

/**
 * Text helpers for the log module: joins log arguments into one line, with maps, arrays and
 * throwables spelled out.
 */
public class Utils {
    private static final String FIELD_SEPARATOR = " ";

    public static String logFormatter(Object... args) {
        // A null varargs array, such as a single null cast to Object[], prints "null", just as a
        // lone null element does through appendValue.
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; ++i) {
            if (i > 0) {
                sb.append(FIELD_SEPARATOR);
            }
            appendValue(sb, args[i]);
        }
        return sb.toString();
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                // Keys and values use their own toString(), so arrays or throwables inside a map
                // are not expanded the way top-level ones are.
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            sb.append('[');
            for (int i = 0; i < array.length; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                appendValue(sb, array[i]);
            }
            sb.append(']');
        } else if (value instanceof Throwable) {
            sb.append(Log.getStackTraceString((Throwable) value));
        } else {
            sb.append(value);
        }
    }

    /**
     * content followed by e's stack trace on a new line (or e.toString() when there is no trace).
     */
    public static String join(String content, Throwable e) {
        if (e == null) {
            return content == null ? "" : content;
        }
        String stack = Log.getStackTraceString(e);
        // Log.getStackTraceString can return an empty string for some throwables, so e.toString()
        // still keeps the exception's type and message; e.g. content "save failed" gives that
        // text, a newline, then the trace.
        if (stack == null || stack.length() == 0) {
            stack = e.toString();
        }
        if (content == null || content.length() == 0) {
            return stack;
        }
        return content + "\n" + stack;
    }

    public static boolean isSDCardMouted() {
        return HostDeviceUtil.isSDCardMouted();
    }

    public static String getCurrentDateTimeString(String fmt) {
        return LogDateFormatter.format(fmt, new Date()).toString();
    }
}
