/*
 * Robolectric tests of the main screen's home tab against the test server. They compare the first
 * recommended loan, its drawn rate ring and the banner pager with what the server itself returns,
 * and they check the taps that leave the tab. serverGet() asks the server through the app's own
 * HTTP client, so it works only after a test has set main. Loads finish asynchronously, so each
 * result is awaited with TestSupport.waitFor before it is read. One test holds the server back
 * past the banner's first turn; another starts with the server down and recovers through a
 * pull-down.
 */
package com.veldazo.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.global.G;
import com.veldazo.server.LendingServer;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.HtmlActivity;
import com.veldazo.view.LoanItemDetailActivity;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * The screen under test, set by each test before text() or serverGet() are used.
	 */
	private MainActivity main;

	private String text(int id) {
		// The cast throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** What the server recommends, as the home tab asks for it. */
	private JSONObject serverGet(String url) throws Exception {
		return new JSONObject(MyHttpClient.get(MyHttpClient.getHttpClient(main), url, null));
	}

	@Test
	public void showsTheFirstRecommendedLoanAndTheBannersAndTapsOpenTheBannerPageAndTheLoan() throws Exception {
		TestSupport.splash();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is expected to show entry 0 of the server's dataList.
		JSONObject loan = serverGet(G.URL_GET_HOME_BID_INFO).getJSONArray("dataList").getJSONObject(0);
		String title = loan.getString("title");
		// The title is the signal that the asynchronous load has reached the views; the other
		// fields are read only after it matches.
		TestSupport.waitFor("the loan", () -> title.equals(text(R.id.bid_title)));
		assertEquals(loan.getString("datalimit"), text(R.id.home_dayleast));
		assertEquals(loan.getString("lowestAccount") + "元", text(R.id.home_moneyleast));
		assertEquals(loan.getString("borrowStatus"), text(R.id.btn_goto_buy));
		// The rate ring is drawn onto a 400 by 400 bitmap so the shadow canvas can record its text
		// and arcs.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.tasks_view).draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals(loan.getDouble("apr") + " %", drawn.getDrawnTextEvent(0).text);
		// The first arc's sweep is the fill share times 360 degrees, e.g. a scales value of 0.25
		// gives 90 degrees, with 0.01 degrees of tolerance.
		assertEquals(loan.getDouble("scales") * 360, drawn.getDrawnArc(0).sweepAngle, 0.01);

		JSONArray banners = serverGet(G.URL_GET_HOME_BANNER_INFO).getJSONArray("banners");
		View banner = main.findViewById(R.id.banner);
		TestSupport.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll);
		// The pager has one page per server banner and the dot row has one dot per banner.
		assertEquals(banners.length(), pager.getAdapter().getCount());
		assertEquals(banners.length(), dots.getChildCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		assertEquals(banners.getJSONObject(0).getString("title"), first.getContentDescription());
		// The click is made only after the image has loaded, so it lands on a banner that is fully
		// set up.
		TestSupport.waitFor("the banner image", () -> first.getDrawable() != null);
		first.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		// The banner's link and title travel to HtmlActivity as the url and title extras.
		assertEquals(banners.getJSONObject(0).getString("link"), page.getStringExtra("url"));
		assertEquals(banners.getJSONObject(0).getString("title"), page.getStringExtra("title"));
		// Tapping dot 1 moves the pager to page 1; that dot turns fully opaque and dot 0 dims
		// below alpha 1.
		dots.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1f, dots.getChildAt(1).getAlpha(), 0);
		assertTrue(dots.getChildAt(0).getAlpha() < 1f);

		main.findViewById(R.id.tasks_view).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(LoanItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The ring's click opens the detail screen for the loan it shows, passed as item_id.
		assertEquals(loan.getString("id"), detail.getStringExtra("item_id"));
	}

	@Test
	public void theBannerTurnsAlsoWhenItArrivesAfterTheFirstTurn() throws Exception {
		TestSupport.splash();
		LendingServer server = TestSupport.server();
		synchronized (server) { // a slow server: it answers after the banner's first 3 seconds
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The sleep is 3500 ms, 500 ms past the three seconds, so the banner data arrives only
			// after the first scheduled turn.
			Thread.sleep(3500);
		}
		TestSupport.waitFor("the banner", () -> main.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The pager must still move on to page 1 after the late banner shows.
		TestSupport.waitFor("the next banner", () -> pager.getCurrentItem() == 1);
	}

	@Test
	public void aPullDownReloadsWhatFailedToLoad() throws Exception {
		TestSupport.splash();
		TestSupport.serverDown();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-empty last-update label is the sign that the failed first load has finished.
		TestSupport.waitFor("the failed load", () -> text(R.id.head_last_update).length() > 0);
		WZDApplication app = (WZDApplication) main.getApplicationContext();
		TestSupport.waitFor("the banner config", () -> app.getBannerConfigManager() != null);
		// With no server, the banner configuration exists but is not ready, the title keeps its
		// built-in text and the banner stays hidden.
		assertFalse(app.getBannerConfigManager().isReady());
		assertEquals("推荐项目", text(R.id.bid_title));
		assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());

		// The server is back before the pull-down, so the reload it starts can succeed.
		TestSupport.server();
		JSONObject loan = serverGet(G.URL_GET_HOME_BID_INFO).getJSONArray("dataList").getJSONObject(0);
		TextView header = (TextView) main.findViewById(R.id.head_tips);
		View scroll = main.findViewById(R.id.refresh_root);
		// A drag from y 10 to 80 (70 px) stays short of the release threshold; letting go there
		// closes the header at once without a reload.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 80);
		assertEquals("下拉刷新", header.getText().toString());
		touch(scroll, MotionEvent.ACTION_UP, 80);
		assertEquals("刷新完成", header.getText().toString());
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		// A drag from 10 to 300 (290 px) crosses the threshold, so the threshold lies between 70
		// and 290 px of finger travel.
		touch(scroll, MotionEvent.ACTION_MOVE, 300);
		assertEquals("松开刷新", header.getText().toString());
		touch(scroll, MotionEvent.ACTION_UP, 300);
		assertEquals("正在刷新...", header.getText().toString());
		// The reload must bring in the server's first loan title and then close the header with a
		// fresh last-update stamp.
		TestSupport.waitFor("the reload", () -> loan.optString("title").equals(text(R.id.bid_title)));
		TestSupport.waitFor("the header closed", () -> "刷新完成".equals(header.getText().toString()));
		assertTrue(text(R.id.head_last_update).startsWith("上次更新 "));
	}

	private static void touch(View view, int action, float y) {
		// Each call sends one event at x 50, with its down time equal to its event time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}
}
