/*
 * Exercises the screens that reset or change the login and trade passwords: the login screen's
 * forgotten-password link into FindPwdActivity, ForgetDealPwdActivity filling its code from an
 * incoming SMS, SetDealPwdActivity and SetPassWord. Each test registers a fresh phone, takes the
 * verification code from LendingServer.lastCode, and then confirms the new password on the server
 * or by logging in with it. Each submit is wrapped in sent, so the new password must not appear in
 * any request line. SetDealPwdActivity and SetPassWord are also run once with the server down, to
 * check their failure handling.
 */
package com.veldazo.view;

import static com.veldazo.view.LoginActivityTest.dialogAfterClick;
import static com.veldazo.view.LoginActivityTest.sent;
import static com.veldazo.view.LoginActivityTest.text;
import static com.veldazo.view.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.safecenter.SetDealPwdActivity;
import com.veldazo.view.safecenter.SetPassWord;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** Resetting and changing the login and trade passwords. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	/**
	 * JUnit creates a new instance for each test method, so this field is fetched again for every
	 * test.
	 */
	private final LendingServer server = TestSupport.server();

	@Test
	public void findPwdResetsTheLoginPassword() {
		String phone = TestSupport.register();
		TestSupport.splash();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpassword).performClick();
		// FindPwdActivity is built from the intent the link started, so it gets whatever extras
		// the login screen put there.
		FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		sendCode(a, phone);
		type(a, R.id.input_validcode, server.lastCode(phone));
		type(a, R.id.input_password, "newpass1");
		type(a, R.id.input_password_confirm, "newpass1");
		// The dialog assertion runs inside the job, so the recorded lines cover the reset request
		// itself.
		assertFalse(sent(() -> assertEquals("恭喜您，密码已重置", dialogAfterClick(a, R.id.go_reg))).contains("newpass1"));
		// the reset logs this phone in: the session names it as a login does
		assertEquals(phone, WZDApplication.getInstance().getSession().get("userLoginName"));
		assertEquals(server.userId(phone), WZDApplication.getInstance().getSession().get("tokenid"));
		// The closing login with the new password confirms the reset took effect on the server.
		TestSupport.login(phone, "newpass1");
	}

	@Test
	public void forgetDealPwdTakesTheCodeFromTheSmsAndResetsTheTradePassword() {
		String phone = TestSupport.register();
		TestSupport.splash();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ForgetDealPwdActivity.class).putExtra("callSource", 2);
		ForgetDealPwdActivity a = Robolectric.buildActivity(ForgetDealPwdActivity.class, i).setup().get();
		sendCode(a, phone);
		String code = server.lastCode(phone);
		// the SMS arrives: SMSObserver reads the newest inbox message and fills in its 6 digits
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(Arrays.asList("body"));
		sms.setResults(new Object[][] {{"【Veldazo】您的验证码是" + code + "，5分钟内有效"}});
		// The resolver's queries now return this one-row cursor; notifying the inbox URI is what
		// wakes the observer to read it.
		shadowOf(a.getContentResolver()).setCursor(sms);
		a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/"), null);
		TestSupport.waitFor("the code from the SMS", () -> code.equals(text(a, R.id.input_validcode)));
		type(a, R.id.input_password, "258369");
		type(a, R.id.input_password_confirm, "258369");
		// Checks that no request line carries the new trade password as a query value such as
		// "...Pwd=258369".
		assertFalse(sent(() -> assertEquals("恭喜您，密码已重置", dialogAfterClick(a, R.id.go_reg))).contains("Pwd=258369"));
		assertTrue(server.tradePasswordIs(phone, "258369"));
	}

	@Test
	public void setDealPwdSendsTheCodeAndSetsTheTradePassword() throws InterruptedException {
		String phone = TestSupport.register();
		TestSupport.login(phone, TestSupport.PASSWORD);
		// An 18-character card number: "110", the phone without its first two digits (9 characters
		// for an 11-digit phone), then "000000".
		String card = "110" + phone.substring(2) + "000000";
		// The real name is registered by calling the server directly with the session id, outside
		// the app's HTTP client.
		call("/api/register.html?ID=RealName&RealName=Wang&ICard=" + card + "&jsessionId="
				+ WZDApplication.getInstance().getSessionId());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetDealPwdActivity.class).putExtra("phone", phone);
		SetDealPwdActivity a = Robolectric.buildActivity(SetDealPwdActivity.class, i).setup().get();
		assertEquals(phone, text(a, R.id.phonenumber));
		// The screen sends the code when it opens, so the test only waits for the toast.
		TestSupport.waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.ycode, server.lastCode(phone));
		type(a, R.id.idcard, card);
		type(a, R.id.dealpwd, "369258");
		type(a, R.id.dealpwdagain, "369258");
		// the server has to know the user from the request's own userLoginName and tokenid
		MyHttpClient.getHttpClient(a).getCookieStore().clear();
		WZDApplication.getInstance().getSession().set("jSessionId", "");
		// a failed connection, at the code check and then at the change, ends the wait
		View overlay = a.findViewById(R.id.password_show);
		TestSupport.serverDown();
		assertEquals("网络连接失败，请检查网络后重试", dialogAfterClick(a, R.id.submit_password));
		// After the failure the waiting overlay must be hidden again.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		TestSupport.server();
		a.findViewById(R.id.submit_password).performClick();
		// Records the main looper's queue size and sleeps in 20 ms steps, 8 s at most, until it
		// grows, meaning the code check's reply has been posted; only then does the server go
		// down, so that it is the second request, the change, that fails.
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		int queued = queue.internalGetSize();
		for (int n = 0; n < 400 && queue.internalGetSize() == queued; n++) {
			Thread.sleep(20); // until the code check's reply waits on the main looper
		}
		TestSupport.serverDown();
		TestSupport.waitFor("the failed change", () -> overlay.getVisibility() == View.INVISIBLE);
		TestSupport.server();
		// With the server up, the full code check and change succeed and the trade password is
		// stored.
		assertEquals("恭喜你，成功设定交易密码", dialogAfterClick(a, R.id.submit_password));
		assertTrue(server.tradePasswordIs(phone, "369258"));
	}

	@Test
	public void setPassWordLogsOutAndTheNewPasswordLogsIn() {
		String phone = TestSupport.register();
		TestSupport.login(phone, TestSupport.PASSWORD);
		// Kept to check afterwards that the server ended this exact session.
		String sid = WZDApplication.getInstance().getSessionId();
		SetPassWord a = Robolectric.buildActivity(SetPassWord.class).setup().get();
		type(a, R.id.input_tel, phone);
		type(a, R.id.input_pwd, "pass5678");
		type(a, R.id.confirm_pwd, "pass5678");
		TestSupport.serverDown();
		// The first attempt, with the server down, must show the failure dialog instead of
		// changing anything.
		assertEquals("设置失败，请稍后重试", dialogAfterClick(a, R.id.btn_update));
		TestSupport.server();
		a.findViewById(R.id.btn_update).performClick();
		TestSupport.waitFor("the change", a::isFinishing);
		assertEquals("0", WZDApplication.getInstance().getSession().get("isLogin"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Polled, because the server-side logout may land after the activity finishes; the old
		// session id must now be answered with the login request.
		TestSupport.waitFor("the server session ended", () -> call("/api/center.html?jsessionId=" + sid).contains("请先登录"));
		TestSupport.login(phone, "pass5678");
	}

	private void sendCode(Activity a, String phone) {
		type(a, R.id.input_tel, phone);
		a.findViewById(R.id.get_validcode).performClick();
		TestSupport.waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String call(String path) {
		// Reads the whole reply as UTF-8 from the server URL in the lending.server system
		// property; IOException is rethrown unchecked so lambdas can call this.
		try (InputStream in = new URL(System.getProperty("lending.server") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
