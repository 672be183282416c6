/*
 * Robolectric test of the main screen's tab switching. shown() waits for a fragment in the content
 * area and returns it, and selectedTab() finds the single tab drawn in the selected text color.
 * The test moves from home to invest, asks for the account tab through LoginActivity once
 * cancelled and once logged in, and then sends a new intent that must bring back the home tab.
 */
package com.veldazo.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.view.LoginActivity;
import com.veldazo.view.fragment.FragmentIndicator;
import com.veldazo.view.fragment.HomeFragment;
import com.veldazo.view.fragment.InvestFragment;
import com.veldazo.view.fragment.SelfCenterFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	private Object shown() {
		TestSupport.waitFor("the tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) != null);
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private int selectedTab() {
		FragmentIndicator tabs = (FragmentIndicator) main.findViewById(R.id.indicator);
		// The selected tab is recognised only by its label color.
		int selected = main.getResources().getColor(R.color.menu_text_selected);
		int found = -1;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i).findViewById(R.id.content)).getCurrentTextColor() == selected) {
				// This fails if a second tab also carries the selected color; -1 is returned when
				// none does.
				assertEquals(-1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void theAccountTabAsksForALoginFirstShowsOnceLoggedInAndGoingHomeShowsTheHomeTab() {
		TestSupport.splash();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		assertTrue(shown() instanceof HomeFragment);
		assertEquals(0, selectedTab());
		FragmentIndicator tabs = (FragmentIndicator) main.findViewById(R.id.indicator);
		tabs.getChildAt(1).performClick();
		assertTrue(shown() instanceof InvestFragment);
		assertEquals(1, selectedTab());

		tabs.getChildAt(2).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A cancelled login leaves the invest tab shown and selected.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(shown() instanceof InvestFragment);
		assertEquals(1, selectedTab());

		tabs.getChildAt(2).performClick();
		login = shadowOf(main).getNextStartedActivity();
		TestSupport.login();
		assertTrue(main.hasLogin());
		// Result code 1 after a login opens the account tab.
		shadowOf(main).receiveResult(login, 1, null);
		assertTrue(shown() instanceof SelfCenterFragment);
		assertEquals(2, selectedTab());

		// the screens that go home (a logout, a login) bring it back on the home tab
		controller.newIntent(new Intent(main, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// The tab switch after the new intent is awaited rather than read at once.
		TestSupport.waitFor("the home tab", () -> shown() instanceof HomeFragment);
		assertEquals(0, selectedTab());
	}
}
