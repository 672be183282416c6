package com.veldazo.util;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's one HTTP client, which keeps the cookies the server sets. When the system property
 * lending.server is set (http://HOST:PORT), every request goes to that server as plain http,
 * with its path and query kept.
 */
public class MyHttpClient {

	public static final String ERROR_CONNECT = "error_connect";

	private static DefaultHttpClient client;

	private MyHttpClient() {
	}

	public static synchronized DefaultHttpClient getHttpClient(Context context) {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
			String server = System.getProperty("lending.server");
			if (!TextUtils.isEmpty(server)) {
				URI uri = URI.create(server);
				final HttpRoute route = new HttpRoute(new HttpHost(uri.getHost(), uri.getPort(), "http"));
				client.setRoutePlanner((target, request, ctx) -> route);
			}
		}
		return client;
	}

	public static String get(HttpClient hc, String url, String sessionId) {
		return execute(hc, new HttpGet(url), sessionId);
	}

	public static String post(HttpClient hc, String url, String sessionId, List<NameValuePair> params) {
		HttpPost request = new HttpPost(url);
		try {
			if (params != null) {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
		} catch (IOException e) {
			return ERROR_CONNECT;
		}
		return execute(hc, request, sessionId);
	}

	private static String execute(HttpClient hc, HttpRequestBase request, String sessionId) {
		if (!TextUtils.isEmpty(sessionId)) {
			request.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		try {
			HttpResponse response = hc.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			Log.w("MyHttpClient", request.getURI() + ": " + e);
			return ERROR_CONNECT;
		}
	}
}
