/*
 * Converts strings between the forms the app keeps or sends. A password is stored in the session
 * as Base64 of its UTF-8 bytes, and decodePassword turns that back into text. urlencode prepares
 * values for a URL query.
 */
package com.veldazo.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.util.Base64;

public class Tool {

	private Tool() {
	}

	/**
	 * Encodes a password for keeping in the session; decodePassword reverses it.
	 */
	public static String encodePassword(String password) {
		if (password == null) {
			return null;
		}
		try {
			return Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is rethrown unchecked
			// and callers need no try.
			throw new IllegalStateException(e);
		}
	}

	public static String decodePassword(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String urlencode(String s) {
		try {
			// URLEncoder writes form encoding, so a space becomes "+" and "&" becomes "%26".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
