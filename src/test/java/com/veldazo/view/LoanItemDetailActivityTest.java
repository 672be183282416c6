/*
 * Tests the loan detail screen against the shared test server. It covers the loan's numbers and
 * their reload after another tender, a full loan's disabled button and its tender records, the
 * login before investing, the project page in HtmlActivity, and the earnings calculator dialog.
 * open and text are also used by InvestActivityTest.
 */
package com.veldazo.view;

import static com.veldazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanItemDetailActivityTest {

	/** Opens a loan's detail as HomeFragment and InvestFragment do, and waits for its numbers. */
	static LoanItemDetailActivity open(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoanItemDetailActivity.class).putExtra("item_id", id);
		LoanItemDetailActivity a = Robolectric.buildActivity(LoanItemDetailActivity.class, i).setup().get();
		// The screen counts as loaded once the record count has text.
		waitFor("the detail", () -> text(a.findViewById(R.id.record_count)).length() > 0);
		// Each call removes one intent, so looping until null empties the queue. Later checks then
		// see only what the detail screen starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drop what the splash and the login started
		}
		return a;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void showsTheServersNumbersAndTheRefreshReloadsThem() throws Exception {
		TestSupport.splash();
		LendingServer server = TestSupport.server();
		LoanItemDetailActivity a = open("4");
		assertEquals("车贷宝CD20240302", text(a.findViewById(R.id.title_text)));
		assertEquals("12.50%", text(a.findViewById(R.id.year_rate)));
		assertEquals("12个月", text(a.findViewById(R.id.period)));
		assertEquals("500000.00", text(a.findViewById(R.id.detail_rongzinum_num)));
		assertEquals("等额本息", text(a.findViewById(R.id.repay_type)));
		// The remaining amount and the count are read from the server, so they hold however many
		// tenders earlier tests left.
		assertEquals(String.format("%.2f", server.remaining(4)), text(a.findViewById(R.id.invest_balance)));
		int count = server.tenderCount(4);
		assertEquals(count + "", text(a.findViewById(R.id.record_count)));
		View btn = a.findViewById(R.id.invest_btn);
		assertEquals("立即投标", text(btn));
		assertEquals(R.drawable.detail_btn_buy, shadowOf(btn.getBackground()).getCreatedFromResId());

		// someone tenders meanwhile; the refresh shows it
		TestSupport.post("http://www.lender.example/borrow/tender.html",
				"userId=" + server.userId(LendingServer.SEED_PHONE) + "&id=4&tendermoney=1000&available=");
		// The right title text is the refresh. The count must then rise by one, from 3 to 4 for
		// example.
		a.findViewById(R.id.right_text).performClick();
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		waitFor("the reload", () -> text(a.findViewById(R.id.record_count)).equals(count + 1 + ""));
		assertEquals(String.format("%.2f", server.remaining(4)), text(a.findViewById(R.id.invest_balance)));
	}

	@Test
	public void aFullLoanCannotBeBoughtAndItsRecordsListItsTenders() {
		TestSupport.splash();
		LoanItemDetailActivity a = open("2");
		View btn = a.findViewById(R.id.invest_btn);
		assertEquals("已满标", text(btn));
		// A full loan gets the no-buy background, and its button starts nothing.
		assertEquals(R.drawable.detail_btn_nobuy, shadowOf(btn.getBackground()).getCreatedFromResId());
		btn.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.rl_record).performClick();
		InvestRecordActivity r = Robolectric.buildActivity(InvestRecordActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = r.findViewById(R.id.invest_record_list);
		// Loan 2 holds exactly two tenders, listed with masked phones: 4000 first, then 6000.
		waitFor("the records", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("139****9000", text(row.findViewById(R.id.name)));
		assertEquals("4000.00元", text(row.findViewById(R.id.amount)));
		row = list.getAdapter().getView(1, null, list);
		assertEquals("138****8000", text(row.findViewById(R.id.name)));
		assertEquals("6000.00元", text(row.findViewById(R.id.amount)));
	}

	@Test
	public void investingWithoutALoginLogsInFirst() {
		TestSupport.splash();
		LoanItemDetailActivity a = open("4");
		a.findViewById(R.id.invest_btn).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		TestSupport.login();
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drop what the login screen started
		}
		// Result code 1 is what a finished login returns, as login asserts. The detail screen then
		// opens the invest screen with baseId 4.
		shadowOf(a).receiveResult(login, 1, null);
		Intent invest = shadowOf(a).getNextStartedActivity();
		assertEquals(InvestActivity.class.getName(), invest.getComponent().getClassName());
		assertEquals("4", invest.getStringExtra("baseId"));
	}

	@Test
	public void theProjectPageOpensInHtmlActivityWhichClosesOnItsReturnPage() {
		TestSupport.splash();
		LoanItemDetailActivity a = open("4");
		a.findViewById(R.id.rl_detail).performClick();
		Intent[] page = new Intent[1];
		// Polls until the screen starts an activity and keeps the intent in a one-element array,
		// since the lambda cannot assign a local.
		waitFor("the page", () -> (page[0] = shadowOf(a).getNextStartedActivity()) != null);
		String url = page[0].getStringExtra("url");
		assertTrue(url, url.endsWith("/borrow/detail.html?id=4"));
		assertEquals("项目详情", page[0].getStringExtra("title"));

		HtmlActivity h = Robolectric.buildActivity(HtmlActivity.class, page[0]).setup().get();
		WebView web = h.findViewById(R.id.content);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Starting the detail page itself must not close the activity. Only the tender return page
		// does, whatever its host.
		client.onPageStarted(web, url, null);
		assertFalse(h.isFinishing());
		client.onPageStarted(web, "http://www.loanapp.example/borrow/tender_return.html?app=app", null);
		assertTrue(h.isFinishing());
		assertEquals("投标成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCalculatorWorksOutBothEarnings() {
		TestSupport.splash();
		LoanItemDetailActivity a = open("4");
		a.findViewById(R.id.calculator).performClick();
		Window w = ShadowDialog.getLatestDialog().getWindow();
		w.findViewById(R.id.calculate).performClick();
		// Without an amount, the calculate button only shows a toast.
		assertEquals("请输入购买金额", ShadowToast.getTextOfLatestToast());
		((TextView) w.findViewById(R.id.et_buy)).setText("10000");
		((TextView) w.findViewById(R.id.et_day)).setText("365");
		w.findViewById(R.id.calculate).performClick();
		// For 10000 over 365 days the results are 100.00 and 1500.00, which is 1% and 15% of the
		// amount.
		assertEquals("100.00", text(w.findViewById(R.id.bank_alive_earn)));
		assertEquals("1500.00", text(w.findViewById(R.id.pro_will_earn)));
	}
}
