/*
 * Drives the safe-center screens under Robolectric against the in-memory LendingServer, and checks
 * both what the screens show and the server state they leave behind. Each test first logs in
 * through TestSupport, either as the seeded user or as a freshly registered one. It then builds an
 * activity with setup() and clicks its views. Text from the server and newly started screens are
 * awaited with TestSupport.waitFor before any assertion.
 */
package com.veldazo.view.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.FindPwdActivity;
import com.veldazo.view.HtmlActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SafeCenterActivityTest {


	/** Registers a new user on the server and logs in as it; returns its phone. */
	private static String freshUser() {
		String phone = TestSupport.register();
		TestSupport.login(phone, TestSupport.PASSWORD);
		return phone;
	}

	private static DefaultHttpClient client() {
		return MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication());
	}

	private static SafeCenterActivity safeCenter() {
		return Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
	}

	/**
	 * Peeks first so that the wait does not consume the intent; the final get removes it, so a
	 * later call sees the screen started after this one.
	 */
	private static Intent nextStarted(Activity a) {
		TestSupport.waitFor("a started screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertDialog(String message) {
		TestSupport.waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void showsMaskedAccountFromServer() {
		TestSupport.login();
		SafeCenterActivity a = safeCenter();
		TextView bank = a.findViewById(R.id.userbankinfo);
		TestSupport.waitFor("bank card", () -> bank.getText().length() > 0);
		// The expected values are the seeded account (phone 13800138000, name 张伟, card
		// 6222021001122334455). The phone shows its first three and last four digits. The 19-digit
		// card shows its first three and last four digits with twelve stars between them.
		assertEquals("138****8000", ((TextView) a.findViewById(R.id.userid)).getText().toString());
		assertEquals("张伟", ((TextView) a.findViewById(R.id.userrealname)).getText().toString());
		assertEquals("622************4455", bank.getText().toString());
	}

	@Test
	public void rowsOpenServerPagesOrShowRefusal() {
		// A fresh user has neither a real name nor a bank card, and the branches taken by the
		// three rows below depend on that.
		freshUser();
		SafeCenterActivity a = safeCenter();
		TestSupport.waitFor("no bank card", () -> "未绑定银行卡".equals(
				((TextView) a.findViewById(R.id.userbankinfo)).getText().toString()));

		a.findViewById(R.id.user_realnamerg).performClick();
		Intent page = nextStarted(a);
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		// The server's POST to setTrust.html answers with this page url, carrying the user's id as
		// tokenid, only while the real name is still missing.
		assertTrue(page.getStringExtra("url").contains("/myhome/setTrust.html?tokenid="));

		a.findViewById(R.id.user_bankbound).performClick();
		// The server refuses the bank-binding page with this message until a real name is
		// recorded.
		assertDialog("请先完成实名认证");

		a.findViewById(R.id.user_changepwd).performClick();
		// Read without waiting, so this row is expected to start its screen directly on click.
		Intent change = shadowOf(a).getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(2, change.getIntExtra("callSource", 0));
	}

	@Test
	public void logoutEndsServerSession() {
		TestSupport.login();
		WZDApplication app = WZDApplication.getInstance();
		String sid = app.getSessionId();
		SafeCenterActivity a = safeCenter();
		SharedPreferences gesture = a.getSharedPreferences(a.getString(R.string.shf_guestPW), Context.MODE_PRIVATE);
		gesture.edit().putBoolean("gpw_flag", true).commit();
		a.findViewById(R.id.btn_outlogin).performClick();
		// Cancelling must leave the gesture flag set; only the confirmed logout below clears it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue("a cancelled logout keeps the gesture password", gesture.getBoolean("gpw_flag", false));
		a.findViewById(R.id.btn_outlogin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(gesture.getBoolean("gpw_flag", true));
		TestSupport.waitFor("logout", a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", app.getSession().get("isLogin"));
		// sid was taken before logout, and the server's exit removes it. With no userId, tokenid
		// or userLoginName in the request, center.html finds no user and answers code -1.
		String center = MyHttpClient.get(client(), "http://www.lending-app.example/api/center.html", sid);
		assertTrue(center, center.contains("\"code\":-1"));
	}

	@Test
	public void realNameThenBankCard() {
		LendingServer server = TestSupport.server();
		String phone = freshUser();
		RealNameActivity r = Robolectric.buildActivity(RealNameActivity.class).setup().get();
		r.findViewById(R.id.btn_login).performClick();
		// These first two messages differ from the server's RealName wording, so they come from
		// the form's own checks.
		assertDialog("请您输入真实姓名！");
		((EditText) r.findViewById(R.id.input_realname)).setText("王芳");
		r.findViewById(R.id.btn_login).performClick();
		assertDialog("请您输入身份证号码！");
		((EditText) r.findViewById(R.id.txt_card_id)).setText("123");
		r.findViewById(R.id.btn_login).performClick();
		assertDialog("身份证号码格式不正确");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse("a refusal leaves the form open", r.isFinishing());
		// Fourteen digits plus the phone's last four make 18, which matches the server's rule of
		// 17 digits and a digit or X. Tying the number to the phone keeps it unique, since the
		// server refuses an id card already in use.
		String card = "51010119900101" + phone.substring(7);
		((EditText) r.findViewById(R.id.txt_card_id)).setText(card);
		r.findViewById(R.id.btn_login).performClick();
		assertDialog("实名认证成功");
		assertEquals("王芳", server.realName(phone));

		BankBoundActivity b = Robolectric.buildActivity(BankBoundActivity.class).setup().get();
		Spinner banks = b.findViewById(R.id.recharge_method_list);
		TestSupport.waitFor("bank list", () -> banks.getAdapter() != null);
		assertEquals("中国工商银行", banks.getAdapter().getItem(0));
		// Index 4 of the server's bank list is 招商银行.
		banks.setSelection(4);
		TestSupport.idleFor(100);
		((EditText) b.findViewById(R.id.input_bankno)).setText("6225880011223344");
		// With the server stopped, the same click must give the network-failure dialog; once
		// TestSupport.server() has run again, it binds the card.
		TestSupport.serverDown();
		b.findViewById(R.id.btn_login).performClick();
		assertDialog("网络连接失败，请检查网络后重试");
		TestSupport.server();
		b.findViewById(R.id.btn_login).performClick();
		assertDialog("恭喜你，成功绑定银行卡");
		assertEquals("6225880011223344", server.bankCard(phone));
	}
}
