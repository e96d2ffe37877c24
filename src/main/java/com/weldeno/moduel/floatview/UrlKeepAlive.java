/*
 * Matches URLs against a static substring list, and exposes a fixed delay of 1000 × 60 × 2 =
 * 120000 ms.
 */
package com.weldeno.moduel.floatview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlKeepAlive {
	private static List<String> array = new ArrayList<String>(1);
	
	/**
	 * Returns false for a null or empty URL. Otherwise returns true as soon as the URL contains
	 * any listed substring.
	 */
	public static boolean hit(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		for (String s : array) {
			if (url.contains(s)) {
				return true;
			}
		}
		return false;
	}

	private static final Long delayMills = 1000L * 60 * 2;
	
	public static Long getDelayMills() {
		return delayMills;
	}
}
