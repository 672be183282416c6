package com.veldazo.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

	private ExceptionHelper() {
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
