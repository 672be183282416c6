/*
 * Robolectric tests of the launch flow. The splash screen waits between one and one and a half
 * seconds, then finishes and opens either the guide or the main screen. start() builds a fresh
 * splash, checks the wait, and hands back the intent the splash started. The first test follows
 * that intent through the guide's start button to the main screen's home tab, then calls start()
 * twice more. The second test stops the splash partway through its wait, then resumes it.
 */
package com.veldazo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.view.fragment.HomeFragment;
import com.veldazo.view.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

	/** Starts the app at its splash and returns the screen the splash opens after its delay. */
	private Intent start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.idleFor(1000);
		// Nothing may start in the first 1000 ms. With the extra 500 ms below, this bounds the
		// delay to more than 1000 ms and at most 1500 ms.
		assertNull(shadowOf(splash).getNextStartedActivity());
		TestSupport.idleFor(500);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideAndLaterStartsGoToTheMainScreen() {
		TestSupport.server();
		Intent next = start();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, next).setup();
		guide.get().findViewById(R.id.guide_start).performClick();
		Intent main = shadowOf(guide.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The guide is taken through its full teardown before the main screen it asked for is
		// built from the captured intent.
		guide.pause().stop().destroy();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);

		// Both later starts must skip the guide, so the choice made by the guide's button has to
		// keep holding, not just for one more run.
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashStopsItsDelayAndReturningOpensTheNextScreenOnce() {
		TestSupport.server();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.idleFor(1000);
		// Stopped at 1000 ms and then left for another 1000 ms, the splash passes its 1500 ms mark
		// while stopped and must open nothing.
		splash.pause().stop();
		TestSupport.idleFor(1000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		TestSupport.idleFor(1500);
		assertEquals(GuideActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// Robolectric's getNextStartedActivity removes the intent it returns, so a second null
		// proves the guide was opened once, not twice.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
