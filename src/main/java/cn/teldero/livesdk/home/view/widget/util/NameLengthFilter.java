package cn.teldero.livesdk.home.view.widget.util;

import android.text.InputFilter;
import android.text.Spanned;

public class NameLengthFilter
implements InputFilter {
    private static final String ELLIPSIS = "…";
    private final int maxWidth;

    public NameLengthFilter(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int w;
        int i;
        int kept = NameLengthFilter.widthOf(dest, 0, dstart) + NameLengthFilter.widthOf(dest, dend, dest.length());
        int available = this.maxWidth - kept;
        int sourceWidth = NameLengthFilter.widthOf(source, start, end);
        if (sourceWidth <= available) {
            return null;
        }
        int budget = available - 1;
        int used = 0;
        for (i = start; i < end && used + (w = NameLengthFilter.widthOf(source.charAt(i))) <= budget; ++i) {
            used += w;
        }
        if (budget < 0) {
            return "";
        }
        return source.subSequence(start, i) + ELLIPSIS;
    }

    private static int widthOf(CharSequence text, int from, int to) {
        int width = 0;
        for (int i = from; i < to; ++i) {
            width += NameLengthFilter.widthOf(text.charAt(i));
        }
        return width;
    }

    private static int widthOf(char c) {
        return c > 'ÿ' ? 2 : 1;
    }
}
