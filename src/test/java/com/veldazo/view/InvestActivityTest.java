/*
 * Tests the invest screen for loan 4 against the shared test server after the seed user logs in.
 * It covers the amount checks, the tender form handed to HtmlPostActivity, the tender recorded
 * once that form is posted, and bonuses chosen on BonusChooseActivity flowing back into the screen
 * and the form. openInvest keeps the intent that opened the screen, so a test can reopen it and
 * see the new balance.
 */
package com.veldazo.view;

import static com.veldazo.TestSupport.waitFor;
import static com.veldazo.view.LoanItemDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.domain.Bonus;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.server.LendingServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvestActivityTest {

	/**
	 * The param extra is posted to this page.
	 */
	private static final String TENDER_PAGE = "https://www.lender.example/borrow/tender.html";


	/**
	 * Set by openInvest and read when a test reopens the invest screen after tendering.
	 */
	private Intent investIntent;

	/** Logs in, opens loan 4's detail and its invest button, and waits for the balance. */
	private InvestActivity openInvest() {
		TestSupport.login();
		LoanItemDetailActivity d = LoanItemDetailActivityTest.open("4");
		d.findViewById(R.id.invest_btn).performClick();
		investIntent = shadowOf(d).getNextStartedActivity();
		InvestActivity a = Robolectric.buildActivity(InvestActivity.class, investIntent).setup().get();
		// The balance comes from the server, so the screen counts as ready only once the money
		// view ends with 元.
		waitFor("the balance", () -> text(a.findViewById(R.id.money)).endsWith("元"));
		return a;
	}

	private static Intent invest(InvestActivity a, String amount) {
		((EditText) a.findViewById(R.id.invest_buy_num)).setText(amount);
		a.findViewById(R.id.invest_btn).performClick();
		// Returns the next started activity, or null when the amount is refused.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void refusesBadAmountsAndHandsTheTenderFormToTheWebPage() {
		InvestActivity a = openInvest();
		String balance = text(a.findViewById(R.id.money));
		// One more than the balance, so 5000.00元 gives 5001.0, which must be refused for lack of
		// funds.
		String above = String.valueOf(Double.parseDouble(balance.replace("元", "")) + 1);
		// loan 4 takes at least 1000
		String[][] refused = {{"", "金额不能为空"}, {"12a", "请输入正确的金额"}, {"0", "请输入正确的金额"},
				{"999", "投资金额不能低于1000.0元"}, {above, "余额不够，请充值"}};
		for (String[] r : refused) {
			// Each refused amount starts nothing and shows its own toast.
			assertEquals(null, invest(a, r[0]));
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}

		Intent page = invest(a, "1000");
		assertEquals(HtmlPostActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(TENDER_PAGE, page.getStringExtra("url"));
		String userId = ((WZDApplication) RuntimeEnvironment.getApplication()).getSession().get("tokenid");
		// available is empty because no bonus was chosen, and userId is the session's tokenid.
		assertEquals("userId=" + userId + "&id=4&tendermoney=1000&available=&appSource=Android",
				page.getStringExtra("param"));
	}

	@Test
	public void theTenderFormPostedToTheServerRecordsTheTender() throws Exception {
		LendingServer server = TestSupport.server();
		InvestActivity a = openInvest();
		// The server's balance must match the screen's two-decimal figure before the tender.
		double before = server.balance(LendingServer.SEED_PHONE);
		assertEquals(String.format("%.2f元", before), text(a.findViewById(R.id.money)));
		Intent page = invest(a, "1000");
		HtmlPostActivity p = Robolectric.buildActivity(HtmlPostActivity.class, page).setup().get();

		// The form is posted straight to the server, and the reply is the redirect to the return
		// page.
		String back = TestSupport.post(page.getStringExtra("url"), page.getStringExtra("param"));
		assertTrue(back, back.endsWith("/borrow/tender_return.html?app=app"));
		WebView web = p.findViewById(R.id.content);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String returned = page.getStringExtra("url").replace("/borrow/tender.html", "/borrow/tender_return.html?app=app");
		// The shadow WebView loads nothing, so the return page is handed to the WebViewClient by
		// hand. Starting that page closes the activity and shows a toast.
		client.onPageStarted(web, returned, null);
		assertTrue(p.isFinishing());
		assertEquals("投标成功", ShadowToast.getTextOfLatestToast());

		// A fresh screen fetches the balance again, and it must be lower by exactly the 1000
		// tendered: 20000.00 becomes 19000.00.
		InvestActivity again = Robolectric.buildActivity(InvestActivity.class, investIntent).setup().get();
		String lowered = String.format("%.2f元", before - 1000);
		waitFor("the new balance", () -> text(again.findViewById(R.id.money)).equals(lowered));

		Intent records = new Intent(again, InvestRecordActivity.class).putExtra("baseId", "4");
		InvestRecordActivity r = Robolectric.buildActivity(InvestRecordActivity.class, records).setup().get();
		ListView list = r.findViewById(R.id.invest_record_list);
		waitFor("the records", () -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The tender shows in loan 4's records under the seed user's masked phone.
		assertEquals("138****8000", text(row.findViewById(R.id.name)));
		assertEquals("1000.00元", text(row.findViewById(R.id.amount)));
	}

	@Test
	public void chosenBonusesGoBackToTheInvestScreenAndIntoTheForm() {
		InvestActivity a = openInvest();
		a.findViewById(R.id.rl_bonus).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		BonusChooseActivity b = Robolectric.buildActivity(BonusChooseActivity.class, choose).setup().get();
		// Lets messages posted within the next 1.1 seconds run before the bonuses are awaited.
		TestSupport.idleFor(1100);
		ListView list = ((PullToRefreshListView) b.findViewById(R.id.bonuslist)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header views. So rows are read from the
		// wrapped adapter and clicked at positions shifted by getHeaderViewsCount.
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor("the bonuses", () -> ad.getCount() > 0);

		// a second tap takes a row back; then every row is chosen
		View first = ad.getView(0, null, list);
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		String ids = "";
		int total = 0;
		// ids joins the bonus ids with commas in list order. total adds each amount cut to an int,
		// so 10.0 and 5.5 give 15.
		for (int i = 0; i < ad.getCount(); i++) {
			list.performItemClick(ad.getView(i, null, list), i + list.getHeaderViewsCount(), 0);
			Bonus bonus = (Bonus) ad.getItem(i);
			ids += (i > 0 ? "," : "") + bonus.getId();
			total += (int) Double.parseDouble(bonus.getBonus());
		}
		b.findViewById(R.id.choose_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		Intent result = shadowOf(b).getResultIntent();
		assertEquals(ids, result.getStringExtra("selectIds"));
		assertEquals(total, result.getIntExtra("bonus", -1));

		// Delivers the result as the activity-result callback would. The screen must then show the
		// count and the total, reopen the chooser with the same ids, and put those ids into
		// available.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, result);
		assertEquals("已选择" + ad.getCount() + "个红包,共优惠" + total + "元", text(a.findViewById(R.id.tv_choose)));
		a.findViewById(R.id.rl_bonus).performClick();
		assertEquals(ids, shadowOf(a).getNextStartedActivity().getStringExtra("bonusSelectIds"));
		assertTrue(invest(a, "1000").getStringExtra("param").contains("&available=" + ids + "&"));
	}

	@Test
	public void aRecycledBonusRowShowsOnlyItsOwnChoice() {
		// The map marks bonus 1 as already chosen.
		ChooseBonusAdapter ad = new ChooseBonusAdapter(RuntimeEnvironment.getApplication(), Map.of("1", "1"));
		List<Bonus> bonuses = new ArrayList<Bonus>();
		for (String id : new String[] {"1", "2"}) {
			Bonus b = new Bonus();
			b.setId(id);
			b.setDate("1700000000");
			bonuses.add(b);
		}
		ad.setItems(bonuses);
		View row = ad.getView(0, null, null);
		assertTrue(((RadioButton) row.findViewById(R.id.choose)).isChecked());
		// Reusing row 0's view for row 1 must clear the check, so a recycled row never keeps the
		// previous row's choice.
		assertFalse(((RadioButton) ad.getView(1, row, null).findViewById(R.id.choose)).isChecked());
	}
}
