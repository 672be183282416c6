package com.veldazo.domain;

import com.veldazo.saf.net.HttpService;

/**
 * A server call named in the global configuration: its HTTP method and URL.
 */
public class RemoteAction {

	private final HttpService.Method method;
	private final String url;

	public RemoteAction(HttpService.Method method, String url) {
		this.method = method;
		this.url = url;
	}

	public HttpService.Method getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}
}
