package cn.teldero.livesdk.home.view.widget.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter limiting text to a display width, where characters above U+00FF (e.g. CJK) count
 * as 2 and others as 1. Input that does not fit is cut and ended with an ellipsis, which counts as 1.
 */
public class NameLengthFilter implements InputFilter {
    private static final String ELLIPSIS = "…";
    private final int maxWidth;

    public NameLengthFilter(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = widthOf(dest, 0, dstart) + widthOf(dest, dend, dest.length());
        int available = maxWidth - kept;
        int sourceWidth = widthOf(source, start, end);
        if (sourceWidth <= available) {
            // Accept the input as it is.
            return null;
        }
        // Keep as many leading characters as fit, leaving room for the ellipsis.
        int budget = available - 1;
        int used = 0;
        int i = start;
        while (i < end) {
            int width = widthOf(source.charAt(i));
            if (used + width > budget) {
                break;
            }
            used += width;
            i++;
        }
        if (budget < 0) {
            return "";
        }
        return source.subSequence(start, i) + ELLIPSIS;
    }

    private static int widthOf(CharSequence text, int from, int to) {
        int width = 0;
        for (int i = from; i < to; ++i) {
            width += widthOf(text.charAt(i));
        }
        return width;
    }

    private static int widthOf(char c) {
        return c > '\u00ff' ? 2 : 1;
    }
}
