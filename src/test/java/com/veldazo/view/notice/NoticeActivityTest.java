/*
 * Robolectric tests of the notice list. They reuse the invest tab's scroll and text helpers to
 * page through notices, check that a failed page load is asked for again by the next scroll, and
 * check that a tap opens HtmlActivity for that notice. The second test starts with the server down
 * and expects the connection dialog.
 */
package com.veldazo.view.notice;

import static com.veldazo.view.fragment.InvestFragmentTest.scrollToEnd;
import static com.veldazo.view.fragment.InvestFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.domain.Notice;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.view.HtmlActivity;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Test
	public void pagesByScrollingAndATapOpensThatNotice() throws Exception {
		TestSupport.splash();
		NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.noticelist);
		ListView list = pull.getRefreshableView();
		TestSupport.idleFor(1000);
		// Page 1 is three notices plus one footer row.
		TestSupport.waitFor("page 1", () -> list.getCount() == 3 + 1);
		assertTrue(texts(pull).contains("刷新成功"));
		// The wait lets the refresh header close so that scrolling loads pages again.
		TestSupport.idleFor(1000);

		// A scroll-load that fails is asked for again by the next scroll.
		TestSupport.serverDown();
		scrollToEnd(pull);
		// Here a failed page shows the dialog rather than footer text.
		TestSupport.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TestSupport.server();
		TestSupport.idleFor(1000);
		scrollToEnd(pull);
		// Page 2 brings the count to five notices plus the footer, so it is a short last page.
		TestSupport.waitFor("page 2", () -> list.getCount() == 5 + 1);
		scrollToEnd(pull);
		assertTrue(texts(list).contains("已经到底了"));
		list.setSelection(0);
		TestSupport.idleFor(100);

		Notice first = (Notice) list.getItemAtPosition(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.getTitle(), intent.getStringExtra("title"));
		String url = intent.getStringExtra("url");
		assertTrue(url, url.contains("/api/notice_detail.html?id="));
		// The WebView's part: the page at that URL is this notice's.
		try (InputStream in = new URL(System.getProperty("lending.server") + new URL(url).getFile()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(first.getTitle()));
		}
	}

	@Test
	public void withTheServerDownShowsTheConnectionDialog() {
		TestSupport.splash();
		TestSupport.serverDown();
		Robolectric.buildActivity(NoticeActivity.class).setup();
		TestSupport.idleFor(1000);
		TestSupport.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败，请检查网络后重试", shadowOf(dialog).getMessage().toString());
		// The server is brought back at the end of the test.
		TestSupport.server();
	}
}
