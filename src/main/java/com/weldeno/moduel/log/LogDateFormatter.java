/*
 * Formats a date with Android's DateFormat, then replaces each run of 'f' left in the result with
 * zero-padded milliseconds, so 'yyyy-MM-dd kk:mm:ss.fff' yields the time down to seconds followed
 * by a three-digit millisecond part.
 */
package com.weldeno.moduel.log;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 用以针对yyyy-MM-dd kk:mm:ss.f格式
 */
public class LogDateFormatter {

	/**
	 * 毫秒字符
	 */
	public static final char MILLISECONDS = 'f';

	@SuppressWarnings("deprecation")
	public static final CharSequence format(CharSequence inFormat, Date inDate) {
		Calendar c = new GregorianCalendar();
		c.setTime(inDate);

		CharSequence tmpResult = DateFormat.format(inFormat, c);
		SpannableStringBuilder s = new SpannableStringBuilder(tmpResult);
		int len = inFormat.length();

		// After a replacement, i jumps past the inserted digits and len follows the new length, so
		// the inserted text is never scanned again.
		for (int i = 0; i < len;) {
			int count = 1;
			int ch = s.charAt(i); 

			while (i + count < len && s.charAt(i + count) == ch) {
				count += 1;
			}

			String replacement = null;
			switch (ch) {
				case MILLISECONDS:
					replacement = padZeroLeft(c.get(Calendar.MILLISECOND),  count);
					break;
			}

			if (replacement != null) {
				s.replace(i, (i + count), replacement);
				count = replacement.length();
				len = s.length();
			}

			i += count;
		}

		if (inFormat instanceof Spanned) {
			return new SpannedString(s);
		} else {
			return s.toString();
		}
	}

	/**
	 * Pads on the left to at least minDigits and returns longer values unchanged, e.g. (45, 3)
	 * gives "045" and (45, 1) gives "45".
	 */
	private static final String padZeroLeft(int val, int minDigits) {
		String str = String.valueOf(val);

		if (str.length() < minDigits) {
			char[] buf = new char[minDigits];
			for (int i = 0; i < minDigits; i++) {
				buf[i] = CHAR_ZERO;
			}

			str.getChars(0, str.length(), buf, (minDigits - str.length()));
			str = new String(buf);
		}
		return str;
	}

	private static final char CHAR_ZERO = '0';

}
