package cn.teldero.livesdk.common.util;

import android.text.TextUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String helpers: null-safe values and compact display of large numbers.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static String value(String value) {
        return value == null ? "" : value;
    }

    public static String value(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * Numbers below 10000 in absolute value print as they are; larger ones are shown in units of
     * ten thousand ("万") with the given decimals, rounded half-up or truncated.
     */
    public static String displayNumber(long number, boolean round, int decimals) {
        if (Math.abs(number) < 10000L) {
            return String.valueOf(number);
        }
        BigDecimal wan = BigDecimal.valueOf(number).divide(BigDecimal.valueOf(10000L), Math.max(0, decimals),
                round ? RoundingMode.HALF_UP : RoundingMode.DOWN);
        return wan.toPlainString() + "万";
    }
}
