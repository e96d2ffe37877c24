/*
 * Builds a new SimpleDateFormat on every call, so no formatter is shared between threads; an
 * invalid pattern makes the constructor throw IllegalArgumentException.
 */
package cn.teldero.livesdk.common.util;

import android.text.TextUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current date, by default as "yyyy-MM-dd".
 */
public class YZLiveDateUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    private YZLiveDateUtil() {
    }

    public static String getCurrDateStr(String pattern) {
        String format = TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern;
        // Uses the default time zone; Locale.ENGLISH fixes month and day names regardless of the
        // device locale.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }
}
