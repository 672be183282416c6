package com.veldazo.domain;

/**
 * A safety entry: title and page url. Help and Product have the same shape and extend it, so
 * SafeBZAdapter shows all three.
 */
public class SafeBZ {
	private String title;
	private String url;

	public SafeBZ(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
