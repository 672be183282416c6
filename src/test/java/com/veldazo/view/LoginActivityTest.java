/*
 * Drives the login screen under Robolectric against the LendingServer test server and checks what
 * a successful login writes into WZDApplication's session, what a new login screen shows
 * afterwards, and which dialog each bad input or a dropped connection brings up. The static
 * helpers at the end are shared by the other account screens' tests. sent records the request line
 * of every request the app's HTTP client sends while a job runs. dialogAfterClick clicks a view
 * and returns the message of the next alert dialog that appears.
 */
package com.veldazo.view;

import static com.veldazo.server.LendingServer.SEED_PASSWORD;
import static com.veldazo.server.LendingServer.SEED_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;
import com.veldazo.util.MyHttpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginFillsTheSessionAndIsRemembered() {
		// Taken before the login so that the expected user id, balance, interest total and bonus
		// count come from the same server the app talks to.
		LendingServer server = TestSupport.server();
		// the password travels in the request's body, not in its request line
		assertFalse(sent(TestSupport::login).contains(SEED_PASSWORD));
		// Session values come back as strings, so the money and count fields are parsed before
		// being compared with the server's numbers; the 0.001 delta absorbs double rounding.
		WZDApplication.Session s = WZDApplication.getInstance().getSession();
		assertEquals("1", s.get("isLogin"));
		assertEquals(server.userId(SEED_PHONE), s.get("tokenid"));
		assertEquals(SEED_PHONE, s.get("userLoginName"));
		assertFalse(s.get("jSessionId").isEmpty());
		assertEquals(server.balance(SEED_PHONE), Double.parseDouble(s.get("useMoney")), 0.001);
		assertEquals(server.interestTotal(SEED_PHONE), Double.parseDouble(s.get("accountInvestInterestTotal")), 0.001);
		assertEquals(server.unusedBonuses(SEED_PHONE), Integer.parseInt(s.get("hongbaoCount")));
		// "记住密码" is on by default: the next login screen comes filled in
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh activity is built, so the filled-in name and password can only come from what
		// the earlier login kept, not from this instance's fields.
		assertEquals(SEED_PHONE, text(next, R.id.input_name));
		assertEquals(SEED_PASSWORD, text(next, R.id.input_pswd));
	}

	@Test
	public void refusesWrongOrMissingInputAndReportsNoConnection() {
		TestSupport.splash();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// One activity serves all three cases: a wrong password, an empty name, then an empty
		// password, each answered by its own dialog message.
		assertEquals("用户名或密码不正确", submit(login, SEED_PHONE, "wrong-pwd"));
		assertEquals("请您输入用户名！", submit(login, "", "x"));
		assertEquals("请您输入密码！", submit(login, SEED_PHONE, ""));
		// The server comes back in the finally block, so a failed assertion here still leaves it
		// running for the tests that follow.
		TestSupport.serverDown();
		try {
			assertEquals("网络连接失败，请检查网络后重试", submit(login, SEED_PHONE, SEED_PASSWORD));
		} finally {
			TestSupport.server();
		}
		// A failed login leaves the screen open instead of finishing it.
		assertFalse(login.isFinishing());
	}

	private static String submit(LoginActivity login, String name, String pwd) {
		type(login, R.id.input_name, name);
		type(login, R.id.input_pswd, pwd);
		return dialogAfterClick(login, R.id.btn_login);
	}

	// ---- shared by the account screens' tests ----

	/** Runs the job and returns the request lines (method, path and query) the app sent. */
	static String sent(Runnable job) {
		// A concurrent list, because the interceptor runs on whatever thread the client sends
		// from, which need not be the test thread that reads the list.
		List<String> lines = new CopyOnWriteArrayList<String>();
		HttpRequestInterceptor record = (request, context) -> lines.add(request.getRequestLine().toString());
		DefaultHttpClient hc = MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication());
		hc.addRequestInterceptor(record);
		try {
			job.run();
		} finally {
			// Removal goes by the lambda's class, and it sits in finally, so a failing job never
			// leaves the recorder attached to later tests.
			hc.removeRequestInterceptorByClass(record.getClass());
		}
		// At least one request must be recorded, so a job that sent nothing cannot pass a "does
		// not contain" check by default.
		assertTrue(lines.size() > 0);
		// Gives text such as "[POST /login.html HTTP/1.1]", meaning method, URI and protocol only;
		// request bodies are never part of it.
		return lines.toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the next dialog; returns its message. */
	static String dialogAfterClick(Activity a, int id) {
		// The dialog that was latest before the click is kept, so the wait ends only when a
		// different dialog instance becomes the latest one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		TestSupport.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
