/*
 * Robolectric tests of the main screen's account tab for a logged-in user, checked against the
 * test server's figures for the seeded phone number. openTab() logs in, waits for the home banner,
 * switches to tab 2 and waits until the total equals balance plus frozen plus due-in amounts. The
 * tests then compare the tab's labels with the server, add money by a server call followed by a
 * pull-down, and follow each row to the screen it opens.
 */
package com.veldazo.view.fragment;

import static com.veldazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.server.LendingServer;
import com.veldazo.view.MyBonusActivity;
import com.veldazo.view.RechargeActivity;
import com.veldazo.view.RechargeWithdrawTest;
import com.veldazo.view.TranscationDetailActivity;
import com.veldazo.view.WithdrawActivity;
import com.veldazo.view.main.MainActivity;
import com.veldazo.view.selfcenter.MyHoldAssetsActivity;
import com.veldazo.view.selfcenter.SelfInvestRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfCenterFragmentTest {

	/**
	 * The account whose server figures every expected value is built from.
	 */
	private static final String SEED = LendingServer.SEED_PHONE;
	private MainActivity main;

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logged in, the main screen's account tab, once it shows the server's totals. */
	private LendingServer openTab() {
		TestSupport.login();
		LendingServer server = TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab is left only after its banner shows, as in the invest tab tests.
		waitFor("the home page", () -> main.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
		// The total label is compared only after it exists, because the tab's view appears
		// asynchronously.
		waitFor("the totals", () -> main.findViewById(R.id.whole_money) != null
				&& text(main, R.id.whole_money).equals(total(server)));
		return server;
	}

	private static String total(LendingServer s) {
		// The total is the three amounts summed and printed with two decimals, e.g. 100 + 20.5 +
		// 30 gives "150.50".
		return String.format("%.2f", s.balance(SEED) + s.frozen(SEED) + s.dueIn(SEED));
	}

	@Test
	public void showsTheServersTotalsAndAPullDownRefreshesThem() throws Exception {
		LendingServer server = openTab();
		assertEquals(String.format("￥%.2f", server.balance(SEED)), text(main, R.id.avail));
		assertEquals(String.format("￥%.2f", server.interestTotal(SEED)), text(main, R.id.leiji));
		assertEquals(server.unusedBonuses(SEED) + "个", text(main, R.id.BonusCount));

		// The charge goes to the server directly, so only the pull-down below can bring the new
		// total onto the tab.
		TestSupport.post("/trust/charge.html", "money=10&userId=" + server.userId(SEED));
		InvestFragmentTest.drag(main.findViewById(R.id.refresh_root), 10, 400);
		// total(server) is recomputed on each check, so it already includes the 10 just charged.
		waitFor("the refresh", () -> text(main, R.id.whole_money).equals(total(server)));
		waitFor("the header closed", () -> text(main, R.id.head_last_update).startsWith("上次更新 "));
	}

	@Test
	public void itsRowsOpenTheirScreensAndTheAssetsScreenShowsTheFourAmounts() {
		LendingServer server = openTab();
		// Rows and screens pair up by index.
		int[] rows = { R.id.self_recharge, R.id.self_withdraw, R.id.self_invest, R.id.self_detail, R.id.self_bonus };
		Class<?>[] screens = { RechargeActivity.class, WithdrawActivity.class, SelfInvestRecordActivity.class,
				TranscationDetailActivity.class, MyBonusActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only recharge and withdraw, the first two rows, must carry the balance as the
			// availbalance extra; -1 stands for an absent extra.
			if (i < 2) {
				assertEquals(server.balance(SEED), next.getDoubleExtra("availbalance", -1), 0.001);
			}
		}

		main.findViewById(R.id.ylinerlayout).performClick();
		MyHoldAssetsActivity a = Robolectric.buildActivity(MyHoldAssetsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The assets screen prints the total as a double, so "150.50" is expected as "150.5元".
		assertEquals(Double.parseDouble(total(server)) + "元", text(a, R.id.self_mywhole_assets_num));
		assertEquals(server.balance(SEED) + "元", text(a, R.id.self_last_assets_num));
		assertEquals(server.dueIn(SEED) + "元", text(a, R.id.self_remain_assets_num));
		assertEquals(server.frozen(SEED) + "元", text(a, R.id.self_unuse_assets_num));
	}
}
