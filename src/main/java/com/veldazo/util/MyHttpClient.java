package com.veldazo.util;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's one HTTP client, which keeps the cookies the server sets. While the system property
 * lending.server is set (http://HOST:PORT), every request goes to that server as plain http,
 * with its path and query kept, and the cookies are that one server's, whatever host a URL names.
 */
public class MyHttpClient {

	public static final String ERROR_CONNECT = "error_connect";

	private static DefaultHttpClient client;

	private MyHttpClient() {
	}

	public static synchronized DefaultHttpClient getHttpClient(Context context) {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
			final HttpRoutePlanner direct = client.getRoutePlanner();
			client.setRoutePlanner(new HttpRoutePlanner() {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext ctx)
						throws HttpException {
					String server = System.getProperty("lending.server");
					if (TextUtils.isEmpty(server)) {
						return direct.determineRoute(target, request, ctx);
					}
					URI uri = URI.create(server);
					return new HttpRoute(new HttpHost(uri.getHost(), uri.getPort(), "http"));
				}
			});
			// There, the one server keeps one set of cookies, whatever host name a URL gives.
			client.getCookieSpecs().register("lending", new CookieSpecFactory() {
				@Override
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public List<Cookie> parse(Header header, CookieOrigin origin) throws MalformedCookieException {
							List<Cookie> cookies = super.parse(header, origin);
							if (System.getProperty("lending.server") != null) {
								for (Cookie cookie : cookies) {
									((BasicClientCookie) cookie).setDomain("lending.server");
								}
							}
							return cookies;
						}

						@Override
						public boolean match(Cookie cookie, CookieOrigin origin) {
							return System.getProperty("lending.server") != null || super.match(cookie, origin);
						}

						@Override
						public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
							if (System.getProperty("lending.server") == null) {
								super.validate(cookie, origin);
							}
						}
					};
				}
			});
			HttpClientParams.setCookiePolicy(client.getParams(), "lending");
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
