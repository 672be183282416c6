/*
 * Robolectric tests of the help, product and safety list screens. rows() reads each row's title by
 * building the row view from the list adapter, and tap() clicks a row and checks that HtmlActivity
 * was started. Help has three fixed entries; product and safety load theirs from the test server,
 * so the tests wait for their adapters. With the server down, both of the latter must show the
 * connection dialog, and the server is restored in a finally block.
 */
package com.veldazo.view.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.HtmlActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	/** The rows' titles as the list shows them. */
	private static List<String> rows(ListActivity screen) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter, with no view to reuse.
			TextView title = adapter.getView(i, null, list).findViewById(R.id.txt_title);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	/** Taps a row and returns the HtmlActivity intent it started. */
	private static Intent tap(ListActivity screen, int position) {
		// The click passes no row view and uses the position as the id.
		screen.getListView().performItemClick(null, position, position);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void helpListsItsThreeEntriesAndOpensTheTappedPage() {
		TestSupport.splash();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

		assertEquals("帮助中心", ((TextView) help.findViewById(R.id.title_text)).getText().toString());
		// The list comparison is exact, so the third title must keep its trailing space.
		assertEquals(List.of("充值教程", "提现教程", "常见问题 "), rows(help));
		Intent page = tap(help, 1);
		assertEquals("http://www.lending-app.example/api/notice_detail.html?id=386",
				page.getStringExtra("url"));
		assertEquals("提现教程", page.getStringExtra("title"));
		// the WebView's part: the server has that page
		String shown = MyHttpClient.get(MyHttpClient.getHttpClient(help), page.getStringExtra("url"), null);
		// The fetched page must carry the tapped entry's title in its title tag.
		assertTrue(shown.contains("<title>提现教程</title>"));
	}

	@Test
	public void productAndSafetyListTheServersEntriesAndOpenTheTappedPage() {
		TestSupport.splash();
		Map<Class<? extends ListActivity>, List<String>> seeded = Map.of(
				ProductIntroActivity.class, List.of("体验标", "渝融宝", "车贷宝"),
				SafeBZActivity.class, List.of("本息保障", "资金托管", "风控体系"));
		// Map.of gives no fixed order, but each screen is checked on its own, so the order does
		// not matter.
		for (Class<? extends ListActivity> type : seeded.keySet()) {
			final ListActivity screen = Robolectric.buildActivity(type).setup().get();
			// The adapter is set only once the server's entries have arrived.
			TestSupport.waitFor(type.getSimpleName() + " list", () -> screen.getListAdapter() != null);
			assertEquals(seeded.get(type), rows(screen));
			Intent page = tap(screen, 2);
			assertEquals(seeded.get(type).get(2), page.getStringExtra("title"));
			// Only the URL's shape is checked, since the ids come from the server.
			assertTrue(page.getStringExtra("url").matches("http://.*/api/notice_detail\\.html\\?id=\\d+"));
		}
	}

	@Test
	public void productAndSafetyShowTheConnectionDialogWhenTheServerIsDown() {
		TestSupport.splash();
		TestSupport.serverDown();
		try {
			for (Class<? extends ListActivity> type : List.of(ProductIntroActivity.class, SafeBZActivity.class)) {
				Robolectric.buildActivity(type).setup();
				TestSupport.waitFor("connection dialog", () -> {
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					return dialog != null && dialog.isShowing()
							&& "网络连接失败，请检查网络后重试".equals(String.valueOf(shadowOf(dialog).getMessage()));
				});
				// Dismissing the dialog keeps the next screen's wait from passing on this screen's
				// dialog.
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			}
		} finally {
			// The finally block restores the server even when a check fails.
			TestSupport.server();
		}
	}
}
