/*
 * Covers recharging and withdrawing: the amount checks on RechargeActivity and WithdrawActivity,
 * and the HtmlPostActivity intent each one starts with a URL and form parameters. The tests post
 * those parameters straight to LendingServer and then check the balance and the first row of the
 * recharge or withdrawal record list. Further tests cover the bank-card prompt, the alert for a
 * server that is down, and paging of the recharge list after a failed page and after a pull-down.
 * alert returns the message of the dialog currently showing; firstRow reads three texts from the
 * newest record row.
 */
package com.veldazo.view;

import static com.veldazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.server.LendingServer;
import com.veldazo.view.fragment.InvestFragmentTest;
import com.veldazo.view.safecenter.SafeCenterActivity;
import com.veldazo.view.selfcenter.RechargeListActivity;
import com.veldazo.view.selfcenter.WithDrawListActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {


	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or the latest one is no longer showing, so a wait on it
		// never matches a dialog that was already dismissed.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** The first row of a money log list once it has loaded. */
	static String[] firstRow(Activity a, int time, int money, int remain) {
		TestSupport.idleFor(600);
		ListView list = ((com.veldazo.lib.ui.PullToRefreshListView) a.findViewById(R.id.invest_list))
				.getRefreshableView();
		// The count includes the footer, so more than 1 means at least one record row.
		waitFor("the records", () -> list.getAdapter().getCount() > 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		return new String[] { text(row, time), text(row, money), text(row, remain) };
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void rechargeOpensTheChargePageWhoseFormCreditsTheBalance() throws Exception {
		TestSupport.login();
		LendingServer server = TestSupport.server();
		double before = server.balance(LendingServer.SEED_PHONE);
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		a.findViewById(R.id.recharge_money_btn).performClick();
		// An empty amount is refused with a dialog, and nothing is started.
		assertEquals("请输入充值金额", alert());

		((EditText) a.findViewById(R.id.recharge_money_txt)).setText("123.45");
		a.findViewById(R.id.recharge_money_btn).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlPostActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/trust/charge.html"));
		String userId = server.userId(LendingServer.SEED_PHONE);
		// The parameters must match exactly: the user id, appSource=Android and the amount as
		// typed.
		assertEquals("userId=" + userId + "&appSource=Android&money=123.45", page.getStringExtra("param"));

		// The test posts the page's URL and parameters itself, and the server's balance must then
		// have risen by exactly 123.45.
		TestSupport.post(page.getStringExtra("url"), page.getStringExtra("param"));
		assertEquals(before + 123.45, server.balance(LendingServer.SEED_PHONE), 0.001);
		// the records list, opened from the title, shows it first
		a.findViewById(R.id.right_text).performClick();
		Activity list = Robolectric.buildActivity(RechargeListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		String[] row = firstRow(list, R.id.self_invest_item_time, R.id.self_invest_item_inum,
				R.id.self_invest_item_remain);
		assertEquals("123.45", row[1]);
		// The remaining balance shows with two decimals: a balance of 1000.0 before gives
		// "1123.45".
		assertEquals(String.format("%.2f", before + 123.45), row[2]);
	}

	@Test
	public void rechargeWithoutABankCardAsksToBindOne() throws Exception {
		LendingServer server = TestSupport.server();
		String phone = TestSupport.register();
		// The ID card number is a fixed prefix, the phone from its fifth digit on, and a trailing
		// X. The real name is set but no bank card is bound, which is the case the prompt is for.
		TestSupport.post("/api/register.html", "ID=RealName&ICard=5001011990" + phone.substring(4) + "X&RealName="
				+ URLEncoder.encode("王芳", "UTF-8") + "&userId=" + server.userId(phone));
		TestSupport.login(phone, TestSupport.PASSWORD);

		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		waitFor("the bank card alert", () -> "请先绑定银行卡".equals(alert()));
		// The prompt's positive button must lead to SafeCenterActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SafeCenterActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargeWithTheServerDownSaysSoAndStays() {
		TestSupport.login();
		TestSupport.serverDown();
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		waitFor("the network alert", () -> "网络连接失败，请检查网络后重试".equals(alert()));
		TestSupport.server();
		// The failed load leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void theRechargeListPagesOnAfterAFailedPageAndAfterAPullDownFromItsEnd() throws Exception {
		LendingServer server = TestSupport.server();
		String phone = TestSupport.register(), id = server.userId(phone);
		TestSupport.post("/api/register.html", "ID=RealName&ICard=5001011990" + phone.substring(4) + "X&RealName="
				+ URLEncoder.encode("王芳", "UTF-8") + "&userId=" + id);
		// Binds a card, then posts four charges of 1 to 4, giving four records: a page of three
		// and a second page holding the fourth.
		TestSupport.post("/myhome/bind.html", "tokenid=" + id + "&BankNo=6222" + phone + "&BankName="
				+ URLEncoder.encode("中国工商银行", "UTF-8"));
		for (int i = 1; i <= 4; i++) {
			TestSupport.post("/trust/charge.html", "money=" + i + "&userId=" + id);
		}
		TestSupport.login(phone, TestSupport.PASSWORD);
		Activity a = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.invest_list);
		ListView list = pull.getRefreshableView();
		Runnable scroll = () -> {
			// Selecting the last shown row puts the list at its end before the idle-scroll event
			// that asks for the next page.
			list.setSelection(MoneyRecordsTest.shown(list) - 1);
			TestSupport.idleFor(100);
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		};
		TestSupport.idleFor(600);
		waitFor("page 1", () -> MoneyRecordsTest.shown(list) == 3);
		TestSupport.serverDown();
		scroll.run();
		// A page asked for while the server is down must raise an alert; the next scroll, with the
		// server back, must load that same page.
		waitFor("the failed page", () -> alert() != null);
		TestSupport.server();
		scroll.run();
		waitFor("page 2", () -> MoneyRecordsTest.shown(list) == 4);

		// The list goes back to its top before the drag, so the drag acts as a pull-down that
		// shows page 1 again; after it, scrolling to the end must load page 2 once more.
		list.setSelection(0);
		TestSupport.idleFor(100);
		InvestFragmentTest.drag(pull, 10, 200);
		waitFor("page 1 again", () -> MoneyRecordsTest.shown(list) == 3);
		TestSupport.idleFor(1000);
		scroll.run();
		waitFor("page 2 again", () -> MoneyRecordsTest.shown(list) == 4);
	}

	@Test
	public void withdrawRefusesTooMuchAndItsPageFormDebitsTheBalance() throws Exception {
		TestSupport.login();
		LendingServer server = TestSupport.server();
		double before = server.balance(LendingServer.SEED_PHONE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
				.putExtra("availbalance", before);
		WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class, i).setup().get();
		// The balance is shown as the raw double followed by 元: an extra of 1000.0 shows
		// "1000.0元".
		assertEquals(before + "元", ((TextView) a.findViewById(R.id.wd_yue_value)).getText().toString());
		EditText money = a.findViewById(R.id.withdraw_money_txt);
		// "." is refused as an amount, and the balance plus 1 is refused as too much, each with
		// its own dialog.
		money.setText(".");
		a.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("提现金额有误，请重新输入", alert());
		money.setText(String.valueOf(before + 1));
		a.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("余额不足，请重新输入金额", alert());

		money.setText("100");
		a.findViewById(R.id.withdraw_btn).performClick();
		// A valid amount first asks for confirmation; only the positive button starts the post
		// page.
		assertEquals("本次提现金额：100", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlPostActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/trust/withdraw_post.html"));
		// Only the prefix is checked, up to freeCash=, whose value is left open.
		assertTrue(page.getStringExtra("param").startsWith("userId=" + server.userId(LendingServer.SEED_PHONE)
				+ "&appSource=Android&tmoney=100&bankid=1&freeCash="));

		TestSupport.post(page.getStringExtra("url"), page.getStringExtra("param"));
		assertEquals(before - 100, server.balance(LendingServer.SEED_PHONE), 0.001);
		Activity list = Robolectric.buildActivity(WithDrawListActivity.class).setup().get();
		String[] row = firstRow(list, R.id.self_wd_item_time, R.id.self_wd_item_num, R.id.self_wd_item_remain);
		// The newest withdrawal row shows 100.00 and the balance after the debit, with two
		// decimals.
		assertEquals("100.00", row[1]);
		assertEquals(String.format("%.2f", before - 100), row[2]);
	}
}
