/*
 * Checks that the shared HttpClient from MyHttpClient keeps the cookie of its latest login. It
 * also checks that the client sends that cookie to the test server whatever host and scheme a URL
 * names, so the user seen at the center endpoint always follows the last login.
 */
package com.veldazo.util;

import static org.junit.Assert.assertEquals;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;

@RunWith(RobolectricTestRunner.class)
public class MyHttpClientTest {

	@Test
	public void theLastLoginsCookieGoesToTheServerWhateverHostAndSchemeTheUrlNames() throws Exception {
		HttpClient hc = MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication());
		// register starts the shared server, so the client's later calls reach it. The new user
		// has no real name, which tells the two logins apart.
		String other = TestSupport.register();
		login(hc, "http://www.lending.example/", LendingServer.SEED_PHONE, LendingServer.SEED_PASSWORD);
		// No session id is passed: only the cookie that login set names the user.
		assertEquals("张伟", realName(hc));

		login(hc, "https://www.lender.example/", other, TestSupport.PASSWORD);
		// The second login replaced the cookie, so the center reply now belongs to the registered
		// user and its realname is empty.
		assertEquals("", realName(hc));
	}

	private static void login(HttpClient hc, String host, String phone, String password) throws Exception {
		JSONObject login = new JSONObject(MyHttpClient.get(hc, host + "api/login.html?useraccount=" + phone
				+ "&password=" + password, ""));
		assertEquals(0, login.getInt("code"));
	}

	private static String realName(HttpClient hc) throws Exception {
		// Reads realname from the first dalist entry. optString gives an empty string when the key
		// is missing.
		return new JSONObject(MyHttpClient.get(hc, "https://www.lending-app.example/api/center.html", ""))
				.getJSONArray("dalist").getJSONObject(0).optString("realname");
	}
}
