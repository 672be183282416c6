package com.veldazo.util;

public class UrlHelper {

	private UrlHelper() {
	}

	/**
	 * Joins a query string to a URL: after "?" when it has none, else after "&" unless the URL
	 * already ends with "?" or "&".
	 */
	public static String concatParam(String url, String params) {
		if (params == null || params.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + params;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + params;
		}
		return url + "&" + params;
	}
}
