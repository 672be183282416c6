package com.veldazo.util;

public class StringHelper {

	private StringHelper() {
	}

	/**
	 * Masks the characters from start up to end (not included) with '*': 13812345678, 3, 7 gives
	 * 138****5678.
	 */
	public static String strReplace(String s, int start, int end) {
		StringBuilder sb = new StringBuilder(s);
		for (int i = Math.max(start, 0); i < Math.min(end, s.length()); i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}
}
