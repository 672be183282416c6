/*
 * Runs the app end to end under Robolectric and prints what it reaches instead of asserting. It
 * points the app at the server named by the lending.server property, or starts a local
 * LendingServer on a free port when that property is empty. It then follows launch intents one
 * activity at a time until MainActivity. Finally it reports the tab labels, the recommended loan
 * drawn in the ring view, and the banner pages once they load. The waits go through TestSupport,
 * which idles the paused main looper, so each step relies on the work the previous one posted
 * having run.
 */
package com.veldazo;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldazo.server.LendingServer;
import com.veldazo.view.WZDApplication;
import com.veldazo.view.main.MainActivity;

/**
 * The start of the app (README): runs it in Robolectric, its host here, from the manifest's
 * launcher activity past the splash, and prints where it led and what the main screen shows.
 * It talks to the server that lending.server names, or else to a lending server stand-in it
 * starts. Run by surefire with -Dtest=AppLauncher (its name keeps it out of the normal tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		LendingServer own = null;
		// An unset property and an empty one both count as missing. Port 0 lets start pick a free
		// port. The property is set before any activity is built, so the app reads the local
		// address.
		if (System.getProperty("lending.server", "").isEmpty()) {
			own = new LendingServer();
			System.setProperty("lending.server", "http://127.0.0.1:" + own.start(0));
		}
		System.out.println("服务器: " + System.getProperty("lending.server")
				+ (own != null ? " (lending server stand-in)" : ""));
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		StringBuilder path = new StringBuilder();
		Activity screen = null;
		// Each pass builds the activity the previous one started. A null next intent ends the loop
		// with screen on the last activity built; that activity is not MainActivity, so the run
		// stops right after printing the path.
		while (intent != null) {
			screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			path.append(path.length() == 0 ? "" : " → ").append(screen.getClass().getSimpleName());
			if (screen instanceof MainActivity) {
				break;
			}
			// Moving the looper clock 1.5 seconds lets the splash's posted start run. A guide
			// button, when the screen has one, is clicked to move past it.
			TestSupport.idleFor(1500); // the splash's delay
			View start = screen.findViewById(R.id.guide_start); // the first run's guide
			if (start != null) {
				start.performClick();
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("启动: " + path);
		if (!(screen instanceof MainActivity)) {
			return;
		}
		MainActivity main = (MainActivity) screen;
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView name = (TextView) tabs.getChildAt(i).findViewById(R.id.content);
			// A tab counts as selected when its label uses the menu_text_selected color. It is
			// then printed in brackets, so three tabs with the middle one selected print as " a
			// [b] c".
			boolean chosen = name.getCurrentTextColor() == main.getResources().getColor(R.color.menu_text_selected);
			names.append(chosen ? " [" + name.getText() + "]" : " " + name.getText());
		}
		System.out.println("标签:" + names);

		// The loan counts as loaded once the buy button has text and the title no longer equals
		// that fixed title text.
		TestSupport.waitFor("the recommended loan", () -> ((TextView) main.findViewById(R.id.btn_goto_buy))
				.getText().length() > 0 && !"推荐项目".equals(text(main, R.id.bid_title)));
		// The rate and progress are drawn rather than held in views. So the tasks view is drawn
		// onto a 400x400 bitmap, and the shadow canvas records the first text and the first arc.
		// sweepAngle / 3.6 turns degrees into percent, so a 180 degree arc prints 50%.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.tasks_view).draw(canvas);
		ShadowLegacyCanvas ring = Shadow.extract(canvas);
		System.out.println("推荐项目: " + text(main, R.id.bid_title) + " | 年化 " + ring.getDrawnTextEvent(0).text
				+ " | 进度 " + Math.round(ring.getDrawnArc(0).sweepAngle / 3.6) + "% | 期限 "
				+ text(main, R.id.home_dayleast) + " | 起投 " + text(main, R.id.home_moneyleast) + " | "
				+ text(main, R.id.btn_goto_buy));

		WZDApplication app = (WZDApplication) main.getApplicationContext();
		// The banner manager can still be null when MainActivity is up, so the first wait is for
		// it to exist. The second wait ends either when the banner shows or when the manager is
		// not ready, so a failed config does not time out the run.
		TestSupport.waitFor("the banner config", () -> app.getBannerConfigManager() != null);
		TestSupport.waitFor("the banner", () -> !app.getBannerConfigManager().isReady()
				|| main.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
		// Every page needs a drawable before the pages are printed. With no pages the loop finds
		// nothing and returns true at once.
		TestSupport.waitFor("the banner images", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		// With no pages, the manager's status is printed instead of a count.
		System.out.println("广告: " + (pager.getChildCount() == 0 ? "无 (" + app.getBannerConfigManager().getStatus() + ")"
				: pager.getChildCount() + " 张"));
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			System.out.println("  " + page.getContentDescription() + " [图片 " + page.getDrawable().getIntrinsicWidth()
					+ "x" + page.getDrawable().getIntrinsicHeight() + "] → " + page.getTag());
		}
		// Only a server this run started is stopped; a server named by the property is not
		// touched.
		if (own != null) {
			own.stop();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
