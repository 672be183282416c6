package com.veldazo.saf.net;

/**
 * A request to the server that gives a Response.
 */
public abstract class AbstractService {

	public abstract Response execute() throws Exception;

	public static class Response {
	}
}
