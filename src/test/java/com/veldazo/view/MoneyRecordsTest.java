/*
 * Tests the account's money lists (the transaction log, bonuses, investment records and
 * experience-money entries) as they load from LendingServer into PullToRefreshListView lists. The
 * tests cover paging on scroll, showing page 1 again after a return to the screen or a pull-down,
 * asking again for a page that failed, and the relogin dialog once a session has ended. The static
 * helpers read rows straight from a list's adapter: list unwraps the refreshable ListView, shown
 * counts rows without the footer, column collects one TextView's text per row, and page finds a
 * pager page's list through its fragment tag. The assertions expect pages of three rows.
 */
package com.veldazo.view;

import static com.veldazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.server.LendingServer;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.selfcenter.SelfFreeAssetsActivity;
import com.veldazo.view.selfcenter.SelfInvestRecordActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoneyRecordsTest {

	/** A seeded user no other test changes: three tenders, one in a full loan, unused welcome money. */
	static final String OTHER = "13900139000", OTHER_PASSWORD = "pass778899";

	static ListView list(View root, int id) {
		// Takes the ListView out of the PullToRefreshListView with that id; the cast fails if the
		// id names any other view.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The shown rows' texts of one view id, once the list holds rows. */
	static List<String> column(ListView list, int id) {
		// Waits for at least one row, then builds each row fresh through getView with no recycled
		// view, so the texts come from the adapter's data rather than from laid-out children.
		waitFor("the rows", () -> shown(list) > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < shown(list); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** How many rows the list shows, its footer left out. */
	static int shown(ListView list) {
		// The adapter's count includes footer views, so a list with 3 rows and a loading footer
		// gives 4 − 1 = 3.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The list of the pager's page, through the tag FragmentPagerAdapter gives it. */
	static ListView page(FragmentActivity a, int index, int listId) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>";
		// the page must already have been added, or findFragmentByTag returns null.
		return list(a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":" + index).getView(), listId);
	}

	@Test
	public void theTransactionListPagesThroughTheMoneyLog() {
		TestSupport.login();
		// The expected size comes from the server, so the page-2 check holds for any log length:
		// with 5 entries, min(6, 5) expects 5 rows.
		int size = TestSupport.server().moneyLogSize(LendingServer.SEED_PHONE);
		ActivityController<TranscationDetailActivity> screen = Robolectric.buildActivity(TranscationDetailActivity.class).setup();
		TranscationDetailActivity a = screen.get();
		TestSupport.idleFor(600);
		PullToRefreshListView pull = a.findViewById(R.id.transcation_detail_list);
		ListView list = pull.getRefreshableView();
		assertEquals(3, column(list, R.id.type).size());
		// reaching the last row loads page 2
		waitFor("page 2", () -> {
			// Each pass that still sees only the first page idles briefly and then reports an idle
			// scroll, the event the list loads its next page on; the loop repeats until more than
			// 3 rows show.
			if (shown(list) > 3) {
				return true;
			}
			TestSupport.idleFor(20);
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return false;
		});
		assertEquals(Math.min(6, size), column(list, R.id.type).size());
		// coming back to the screen shows page 1 again
		screen.pause().stop().restart().start().resume();
		// A wait rather than an assertion, because page 1 loads again asynchronously after resume.
		waitFor("page 1 again", () -> shown(list) == 3);
	}

	@Test
	public void theTransactionListPagesAgainAfterAPullDownAndAfterAFailedPage() {
		// OTHER is used because no other test changes this user, so its log size stays fixed.
		TestSupport.login(OTHER, OTHER_PASSWORD);
		int size = TestSupport.server().moneyLogSize(OTHER);
		TranscationDetailActivity a = Robolectric.buildActivity(TranscationDetailActivity.class).setup().get();
		TestSupport.idleFor(600);
		PullToRefreshListView pull = a.findViewById(R.id.transcation_detail_list);
		ListView list = pull.getRefreshableView();
		Runnable scroll = () -> {
			TestSupport.idleFor(20);
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		};
		// page 2 is the last one; after a pull-down, scrolling loads it again
		for (int round = 0; round < 2; round++) {
			waitFor("page 1", () -> shown(list) == 3);
			waitFor("page 2", () -> {
				scroll.run();
				// Page 2 is the last one, so after it the list must hold every entry in OTHER's
				// log.
				return shown(list) == size;
			});
			// The pull-down ends each round; the next round must see page 1 alone again and then
			// reach the full size, proving paging starts over after reaching the last page.
			pull.doPullRefreshing(false, 0);
		}
		// a page that fails to load is asked for again
		waitFor("page 1", () -> shown(list) == 3);
		TestSupport.serverDown();
		// With the server down, scrolling keeps being retried until a dialog reports the failed
		// page.
		waitFor("the network alert", () -> {
			scroll.run();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		TestSupport.server();
		// Once the server is back, the same scroll asks for the page that failed, and the list
		// grows to the full size.
		waitFor("page 2 after the failure", () -> {
			scroll.run();
			return shown(list) == size;
		});
	}

	@Test
	public void myBonusesShowUnusedAndUsedOnTheirTabs() {
		TestSupport.login();
		int unused = TestSupport.server().unusedBonuses(LendingServer.SEED_PHONE);
		MyBonusActivity a = Robolectric.buildActivity(MyBonusActivity.class).setup().get();
		// Gives the bonus pages time to load before the unused tab, page 0, is read.
		TestSupport.idleFor(1100);
		// The unused tab's row count must equal the server's count of unused bonuses.
		assertEquals(unused, column(page(a, 0, R.id.bonus_list), R.id.bonus).size());
		a.findViewById(R.id.tab2).performClick();
		// The tab click has to move the pager to position 1 before that page's list is read.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager1)).getCurrentItem());
		ListView used = page(a, 1, R.id.bonus_list);
		// The row is found by its instruction text, so the check does not depend on the order of
		// used bonuses.
		int i = column(used, R.id.instruction).indexOf("注册即送，投资时抵扣现金");
		View row = used.getAdapter().getView(i, null, used);
		assertEquals("20", ((TextView) row.findViewById(R.id.bonus)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.type).getVisibility());
	}

	@Test
	public void myInvestmentsShowTheTendersAndOnTheSecondSegmentThoseOfFullLoans() {
		TestSupport.login(OTHER, OTHER_PASSWORD);
		SelfInvestRecordActivity a = Robolectric.buildActivity(SelfInvestRecordActivity.class).setup().get();
		// Page 0 lists OTHER's three tenders in this order, with amounts 2000.00, 3000.00 and
		// 4000.00; after segment 2 is clicked, page 1 keeps only the tender in the full loan, at
		// 11%.
		assertEquals(List.of("渝融宝YR20240310", "渝融宝YR20240301", "渝融宝YR20240215"),
				column(page(a, 0, R.id.invest_list), R.id.self_investrecord_product));
		assertEquals(List.of("2000.00", "3000.00", "4000.00"),
				column(page(a, 0, R.id.invest_list), R.id.self_investrecord_inum));
		a.findViewById(R.id.segmented2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager1)).getCurrentItem());
		ListView full = page(a, 1, R.id.invest_list);
		assertEquals(List.of("渝融宝YR20240215"), column(full, R.id.self_investrecord_product));
		assertEquals(List.of("11%"), column(full, R.id.self_investrecord_linvest));
	}

	/** A new user who put experience money into six tenders of 100 on the 体验标; logged in. */
	static String investor() {
		// Registers a fresh phone, takes the first loan whose use is 体验标, posts six tenders of 100
		// to the server under the user's id, then logs in; six rows fill exactly two pages of
		// three.
		String phone = TestSupport.register();
		LendingServer server = TestSupport.server();
		int loan = server.loanIds().stream().filter(id -> "体验标".equals(server.loanUse(id))).findFirst().get();
		for (int i = 0; i < 6; i++) {
			TestSupport.post("/borrow/tender.html", "userId=" + server.userId(phone) + "&id=" + loan + "&tendermoney=100&available=");
		}
		TestSupport.login(phone, TestSupport.PASSWORD);
		return phone;
	}

	@Test
	public void myInvestmentsPageByScrollingAndShowPageOneOnReturn() {
		investor();
		ActivityController<SelfInvestRecordActivity> screen = Robolectric.buildActivity(SelfInvestRecordActivity.class).setup();
		ListView list = page(screen.get(), 0, R.id.invest_list);
		// The refreshable ListView's parent is the PullToRefreshListView that owns it.
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		assertEquals(3, column(list, R.id.self_investrecord_product).size());
		waitFor("page 2", () -> {
			// Selecting the last shown row puts the list at its end before the idle-scroll event,
			// so that event asks for the next page.
			list.setSelection(shown(list) - 1);
			TestSupport.idleFor(100);
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return shown(list) == 6;
		});
		screen.pause().stop().restart().start().resume();
		waitFor("page 1 again", () -> shown(list) == 3);
		// a session that ended meanwhile asks for a new login and keeps the rows
		TestSupport.post("/api/exit.html", "jsessionId=" + ((WZDApplication) screen.get().getApplicationContext()).getSessionId());
		list.setSelection(2);
		TestSupport.idleFor(100);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(3, shown(list));
	}

	@Test
	public void experienceMoneyListsAllItsEntries() {
		investor();
		SelfFreeAssetsActivity a = Robolectric.buildActivity(SelfFreeAssetsActivity.class).setup().get();
		TestSupport.idleFor(600);
		// This screen's list is not inside a pager page, so it is looked up from the window's
		// decor view.
		ListView list = list(a.getWindow().getDecorView(), R.id.sinvestrecord_list);
		List<String> names = column(list, R.id.my_fa_name);
		// The investor from investor() has seven experience-money entries; the one named 注册赠送体验金
		// shows 5000.00.
		assertEquals(7, names.size());
		assertEquals("5000.00", column(list, R.id.my_fa_num).get(names.indexOf("注册赠送体验金")));
	}

	@Test
	public void withoutALoginAListShowsTheReloginDialog() {
		TestSupport.splash();
		// Clearing the cookie store drops any session cookie, so the screen's first request goes
		// out without a login.
		MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication()).getCookieStore().clear();
		TranscationDetailActivity a = Robolectric.buildActivity(TranscationDetailActivity.class).setup().get();
		waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("登录已失效，请重新登录",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog's positive button must start LoginActivity; the short idle lets that start be
		// recorded before it is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(10);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
