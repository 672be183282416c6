/*
 * Robolectric tests of the invest tab's loan list, run against the test server. openTab() opens
 * the main screen, switches to tab 1 and fills the pull, list and host fields that every helper
 * reads. The tests page through the server's loan ids three at a time by scrolling, reload by
 * pulling down, open a tapped loan and filter loans by status. drag(), scrollToEnd() and texts()
 * are public static because the other screens' tests reuse them for their own lists.
 */
package com.veldazo.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.domain.LoanItemInfo;
import com.veldazo.global.G;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.service.GetLoanItemListService;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.LoanItemDetailActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InvestFragmentTest {

	/**
	 * Set only by openTab(), which each test except the service one calls first.
	 */
	private MainActivity host;
	private PullToRefreshListView pull;
	private ListView list;

	/**
	 * With serverUp false, the home banner never appears, so the wait is skipped and the tab is
	 * switched straight away.
	 */
	private void openTab(boolean serverUp) {
		TestSupport.splash();
		if (!serverUp) {
			TestSupport.serverDown();
		}
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Leaving the home tab before its banner arrives crashes HomeFragment.
		if (serverUp) {
			TestSupport.waitFor("the home page", () -> host.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
		}
		((ViewGroup) host.findViewById(R.id.indicator)).getChildAt(1).performClick();
		// The fragment's view is created after the tab click, so the list is looked up only once
		// it exists.
		TestSupport.waitFor("the tab", () -> host.findViewById(R.id.invest_list) != null);
		pull = (PullToRefreshListView) host.findViewById(R.id.invest_list);
		list = pull.getRefreshableView();
	}

	@Test
	public void pagesByScrollingAndReloadsByPullingDown() {
		openTab(true);
		List<String> ids = new ArrayList<String>();
		// The ids come in the server's order, which is the order the rows are expected in.
		for (int id : TestSupport.server().loanIds()) {
			ids.add(String.valueOf(id));
		}
		// A page holds three loans, so page 1 is the first three ids.
		TestSupport.waitFor("page 1", () -> rows().equals(ids.subList(0, 3)));
		// a page that fails to load comes with the next scroll
		TestSupport.serverDown();
		scrollToEnd(pull);
		// The failed page leaves the footer offering "加载更多" and adds no rows.
		TestSupport.waitFor("the failed page", () -> texts(list).contains("加载更多"));
		TestSupport.server();
		// n steps 6, 9, 12 and so on while n is below the id count plus 3, capped at the count;
		// with 8 ids it waits for 6 rows, then 8, then stops.
		for (int n = 6; n < ids.size() + 3; n += 3) {
			int shown = Math.min(n, ids.size());
			scrollToEnd(pull);
			TestSupport.waitFor("the next page", () -> rows().equals(ids.subList(0, shown)));
		}
		scrollToEnd(pull);
		// After the last page, one more scroll only shows the end-of-list footer.
		assertTrue(texts(list).contains("已经到底了"));

		list.setSelection(0);
		TestSupport.idleFor(100);
		// From the top of the list, a 190 px pull-down reloads and cuts the list back to page 1.
		drag(pull, 10, 200);
		TestSupport.waitFor("page 1 again", () -> rows().size() == 3);
		assertTrue(texts(pull).contains("刷新成功"));
		// once the header closes, scrolling pages on again
		TestSupport.idleFor(1000);
		scrollToEnd(pull);
		TestSupport.waitFor("page 2 again", () -> rows().equals(ids.subList(0, 6)));
	}

	@Test
	public void aTapOpensTheTappedLoan() throws Exception {
		openTab(true);
		String id = String.valueOf(TestSupport.server().loanIds().get(1));
		TestSupport.waitFor("rows", () -> list.getChildCount() > 1);
		View row = list.getChildAt(1);
		LoanItemInfo loan = (LoanItemInfo) list.getItemAtPosition(1);
		// A row's text is the id, title and status, one per line, in that order, as texts() joins
		// them.
		assertTrue(texts(row).startsWith(id + "\n" + loan.getTitle() + "\n" + loan.getBorrowStatus()));
		JSONObject detail = new JSONObject(MyHttpClient.get(MyHttpClient.getHttpClient(host), G.URL_GET_INVEST_DETAIL
				+ "borrowId=" + id, null)).getJSONArray("appInput").getJSONObject(0);
		// The list's total amount must match the server's detail entry for the same id, within
		// 0.001.
		assertEquals(detail.getDouble("totalAmount"), Double.parseDouble(loan.getTotalAmount()), 0.001);

		// The position and id passed are both 1, matching the row read above.
		list.performItemClick(row, 1, 1);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(LoanItemDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("item_id"));
	}

	@Test
	public void theListServiceSendsTheOpenOnlyFilter() throws Exception {
		TestSupport.splash();
		GetLoanItemListService service = new GetLoanItemListService((WZDApplication) RuntimeEnvironment.getApplication());
		service.setStatus(1);
		List<String> shown = new ArrayList<String>();
		// total starts at 1 so page 1 is always asked for, then each response sets how many pages
		// the loop runs, e.g. totalPage 3 gives pages 1 to 3.
		for (int page = 1, total = 1; page <= total; page++) {
			service.setCurrentPage(page);
			GetLoanItemListService.Response r = service.execute();
			total = r.getTotalPage();
			for (LoanItemInfo item : r.getDataList()) {
				shown.add(item.getId());
			}
		}
		List<String> open = new ArrayList<String>();
		for (int id : TestSupport.server().loanIds()) {
			// Only loans with some amount left count as open, which status 1 is expected to
			// return, in server order.
			if (TestSupport.server().remaining(id) > 0) {
				open.add(String.valueOf(id));
			}
		}
		assertEquals(open, shown);
	}

	@Test
	public void withTheServerDownAPullDownFailsWithoutRows() {
		openTab(false);
		drag(pull, 10, 200);
		TestSupport.waitFor("the failure", () -> texts(pull).contains("刷新失败"));
		// Count minus footers is the number of data rows, which must stay zero after the failed
		// pull.
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
		// The server is brought back at the end of the test.
		TestSupport.server();
	}

	private List<String> rows() {
		List<String> ids = new ArrayList<String>();
		// Data rows are the positions before the footer views; each item is read as a
		// LoanItemInfo.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((LoanItemInfo) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	public static void drag(View v, float fromY, float toY) {
		// All four events share down time t; the moves come at 50 and 100 ms and the release at
		// 1000 ms, at x 100 and through the midpoint in y.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Scrolls the list to its end as a finger does: near the end, then a drag up. */
	public static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Selecting the last position puts the end of the list on screen before the upward drag.
		list.setSelection(list.getCount() - 1);
		TestSupport.idleFor(100);
		// An upward drag of 200 px, from y 50 to -150.
		drag(pull, 50, -150);
		TestSupport.idleFor(100);
	}

	/** Every text shown in the view and its children. */
	public static String texts(View v) {
		if (v instanceof TextView) {
			// A TextView ends the recursion and adds its text plus a newline, so three text
			// children give "a\nb\nc\n".
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		// Views that are neither a TextView nor a ViewGroup add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
