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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoneyRecordsTest {

	/** A seeded user no other test changes: three tenders, one in a full loan, unused welcome money. */
	static final String OTHER = "13900139000", OTHER_PASSWORD = "pass778899";

	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The shown rows' texts of one view id, once the list holds rows. */
	static List<String> column(ListView list, int id) {
		waitFor("the rows", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The list of the pager's page, through the tag FragmentPagerAdapter gives it. */
	static ListView page(FragmentActivity a, int index, int listId) {
		return list(a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":" + index).getView(), listId);
	}

	@Test
	public void theTransactionListPagesThroughTheMoneyLog() {
		TestSupport.login();
		int size = TestSupport.server().moneyLogSize(LendingServer.SEED_PHONE);
		TranscationDetailActivity a = Robolectric.buildActivity(TranscationDetailActivity.class).setup().get();
		TestSupport.idleFor(600);
		PullToRefreshListView pull = a.findViewById(R.id.transcation_detail_list);
		ListView list = pull.getRefreshableView();
		assertEquals(3, column(list, R.id.type).size());
		// reaching the last row loads page 2
		waitFor("page 2", () -> {
			if (list.getAdapter().getCount() > 4) {
				return true;
			}
			TestSupport.idleFor(20);
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return false;
		});
		assertEquals(Math.min(6, size), column(list, R.id.type).size());
	}

	@Test
	public void myBonusesShowUnusedAndUsedOnTheirTabs() {
		TestSupport.login();
		int unused = TestSupport.server().unusedBonuses(LendingServer.SEED_PHONE);
		MyBonusActivity a = Robolectric.buildActivity(MyBonusActivity.class).setup().get();
		TestSupport.idleFor(1100);
		assertEquals(unused, column(page(a, 0, R.id.bonus_list), R.id.bonus).size());
		a.findViewById(R.id.tab2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager1)).getCurrentItem());
		ListView used = page(a, 1, R.id.bonus_list);
		int i = column(used, R.id.instruction).indexOf("注册即送，投资时抵扣现金");
		View row = used.getAdapter().getView(i, null, used);
		assertEquals("20", ((TextView) row.findViewById(R.id.bonus)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.type).getVisibility());
	}

	@Test
	public void myInvestmentsShowTheTendersAndOnTheSecondSegmentThoseOfFullLoans() {
		TestSupport.login(OTHER, OTHER_PASSWORD);
		SelfInvestRecordActivity a = Robolectric.buildActivity(SelfInvestRecordActivity.class).setup().get();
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

	@Test
	public void experienceMoneyListsItsEntries() {
		TestSupport.login(OTHER, OTHER_PASSWORD);
		SelfFreeAssetsActivity a = Robolectric.buildActivity(SelfFreeAssetsActivity.class).setup().get();
		TestSupport.idleFor(600);
		ListView list = list(a.getWindow().getDecorView(), R.id.sinvestrecord_list);
		assertEquals(List.of("注册赠送体验金"), column(list, R.id.my_fa_name));
		assertEquals(List.of("5000.00"), column(list, R.id.my_fa_num));
	}

	@Test
	public void withoutALoginAListShowsTheReloginDialog() {
		TestSupport.splash();
		MyHttpClient.getHttpClient(RuntimeEnvironment.getApplication()).getCookieStore().clear();
		TranscationDetailActivity a = Robolectric.buildActivity(TranscationDetailActivity.class).setup().get();
		waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("登录已失效，请重新登录",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(10);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
