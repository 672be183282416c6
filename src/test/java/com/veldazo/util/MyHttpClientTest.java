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
	public void theLoginCookieGoesToTheServerWhateverHostAndSchemeTheUrlNames() throws Exception {
		TestSupport.server();
		HttpClient hc = MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication());
		MyHttpClient.get(hc, "https://www.lending.example/api/exit.html", "");
		JSONObject login = new JSONObject(MyHttpClient.get(hc, "http://www.lending.example/api/login.html?useraccount="
				+ LendingServer.SEED_PHONE + "&password=" + LendingServer.SEED_PASSWORD, ""));
		assertEquals(0, login.getInt("code"));

		// No session id is passed: only the cookie that login set names the user.
		JSONObject charge = new JSONObject(MyHttpClient.get(hc, "https://www.lending-app.example/api/errorCharge.html", ""));
		assertEquals(0, charge.getInt("code"));
	}
}
