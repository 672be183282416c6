package com.veldazo.saf.net;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.veldazo.util.MyHttpClient;
import com.veldazo.util.UrlHelper;
import com.veldazo.view.WZDApplication;

/**
 * A service over HTTP: GET puts the params in the query, POST sends them as a form; a status
 * other than 200 throws, and the body goes to parseResponse.
 */
public abstract class HttpService extends AbstractService {

	public enum Method {
		GET, POST
	}

	@Override
	public Response execute() throws Exception {
		DefaultHttpClient hc = MyHttpClient.getHttpClient(WZDApplication.getInstance());
		List<NameValuePair> params = getParams();
		HttpRequestBase request;
		if (getMethod() == Method.POST) {
			HttpPost post = new HttpPost(getRequestUrl());
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			request = post;
		} else {
			String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
			request = new HttpGet(UrlHelper.concatParam(getRequestUrl(), query));
		}
		initRequest(hc, request);
		HttpResponse response = hc.execute(request);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception("Unexpected status code: " + response.getStatusLine().getStatusCode());
		}
		return parseResponse(body);
	}

	protected abstract Method getMethod();

	protected abstract void initRequest(DefaultHttpClient hc, HttpRequestBase request);

	protected abstract String getRequestUrl();

	protected abstract List<NameValuePair> getParams();

	protected abstract Response parseResponse(String content) throws Exception;
}
