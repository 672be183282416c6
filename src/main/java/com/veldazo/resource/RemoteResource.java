package com.veldazo.resource;

import java.io.Serializable;

/**
 * An image kept on the server, at a URL.
 */
public class RemoteResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;

	public RemoteResource(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
