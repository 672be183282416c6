/*
 * Walks through two-step registration: the login screen's link opens step 1, where an SMS code is
 * requested and entered. Step 2 then sets the password, with a referrer phone, and the new account
 * finally logs in. A second test checks that a short or wrong code is refused, and that requesting
 * a new code during the countdown keeps it running at one second per second. Codes come from
 * LendingServer.lastCode, and the helpers fill fields and click the step buttons.
 */
package com.veldazo.view;

import static com.veldazo.view.LoginActivityTest.dialogAfterClick;
import static com.veldazo.view.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {



	@Test
	public void registersInTwoStepsAndTheAccountLogsIn() {
		LendingServer server = TestSupport.server();
		TestSupport.splash();
		// A phone the server does not know yet, so the whole registration path runs.
		String phone = TestSupport.freshPhone();
		// the login screen's 快速注册 link opens the first step
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView link = login.findViewById(R.id.right_text);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals("快速注册", link.getText().toString());
		link.performClick();
		RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		sendCode(step1, phone);
		type(step1, R.id.input_validcode, server.lastCode(phone));
		step1.findViewById(R.id.go_reg).performClick();
		// A one-element array holds the intent, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		TestSupport.waitFor("step two", () -> (next[0] = shadowOf(step1).getNextStartedActivity()) != null);

		RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, next[0]).setup().get();
		fill(step2, "12345", "12345");
		// Each fill clicks submit, so the toast answers that attempt: first a password that is too
		// short, then two that differ.
		assertEquals("密码不能少于6个字符", ShadowToast.getTextOfLatestToast());
		fill(step2, "pass1234", "pass4321");
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may have created the user on the server.
		assertFalse(server.hasUser(phone));
		type(step2, R.id.input_recomment, LendingServer.SEED_PHONE);
		type(step2, R.id.input_password, "pass1234");
		type(step2, R.id.input_password_confirm, "pass1234");
		assertEquals("恭喜您，注册成功", dialogAfterClick(step2, R.id.go_reg));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog must finish step 2 and open the login screen.
		assertTrue(step2.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login(phone, "pass1234");
	}

	@Test
	public void refusesAShortOrWrongCode() {
		LendingServer server = TestSupport.server();
		TestSupport.splash();
		String phone = TestSupport.freshPhone();
		RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		sendCode(step1, phone);
		type(step1, R.id.input_validcode, "123");
		step1.findViewById(R.id.go_reg).performClick();
		// A 3-character code is refused with a toast, before any dialog.
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code that always differs from the real one: 111111 when the real code
		// is 000000, otherwise 000000.
		type(step1, R.id.input_validcode, server.lastCode(phone).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", dialogAfterClick(step1, R.id.go_reg));
		// A wrong code must not start step 2.
		assertNull(shadowOf(step1).getNextStartedActivity());
		// a new code while the countdown runs: the countdown still goes one second a second
		sendCode(step1, phone);
		// After 3 s of real time and running the due tasks, the countdown may drop by at most 4; a
		// countdown that runs faster fails here.
		int left = secondsLeft(step1);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		TestSupport.idleFor(0);
		assertTrue(left - secondsLeft(step1) <= 4);
	}

	private static int secondsLeft(RegisterActivity step1) {
		// Parses the button label by stripping its suffix: "57秒后重发" gives 57.
		return Integer.parseInt(LoginActivityTest.text(step1, R.id.get_validcode).replace("秒后重发", ""));
	}

	private static void sendCode(RegisterActivity step1, String phone) {
		type(step1, R.id.input_tel, phone);
		// The click goes to the rl_get_validcode container, while the countdown is read from
		// get_validcode.
		step1.findViewById(R.id.rl_get_validcode).performClick();
		TestSupport.waitFor("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void fill(RegisterStep2Activity step2, String pwd, String again) {
		type(step2, R.id.input_password, pwd);
		type(step2, R.id.input_password_confirm, again);
		step2.findViewById(R.id.go_reg).performClick();
	}
}
