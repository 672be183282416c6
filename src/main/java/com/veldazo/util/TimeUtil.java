package com.veldazo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * Seconds since the epoch, as the server sends them, to "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(new Date(Long.parseLong(seconds.trim()) * 1000L));
	}
}
