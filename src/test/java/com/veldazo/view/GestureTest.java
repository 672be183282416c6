/*
 * Walks the gesture lock flow after a login: from the safe center to the manage screen, whose
 * switch opens the create screen. There, patterns are drawn by dispatched touch events. The test
 * checks the tip after a short pattern, a first pattern and a mismatched one. It then checks that
 * two matching draws save the pattern and set gpw_flag, and that switching off clears the flag and
 * hides the set row while the saved pattern stays.
 */
package com.veldazo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.TestSupport;
import com.veldazo.util.SwitchButton;
import com.veldazo.view.safecenter.SafeCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/** Draws through the given points (0..8, row by row) with one finger. */
	private static void draw(View grid, int... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Point n sits in column n % 3 and row n / 3, at the center of its cell. For point 5
			// on a 300x300 grid, x = 300 * (2*2+1)/6 = 250 and y = 300 * (1*2+1)/6 = 150.
			float x = grid.getWidth() * (points[i] % 3 * 2 + 1) / 6f, y = grid.getHeight() * (points[i] / 3 * 2 + 1) / 6f;
			// The first point presses and the rest move; an up at the last point ends the stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			if (i == points.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns. The assert fails if another class
		// was started, and the expected activity is built from that same intent so it gets its
		// extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void switchOnSetsPatternAndOffClearsFlag() {
		TestSupport.login();
		SafeCenterActivity center = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		center.findViewById(R.id.user_turnonoffgpwd).performClick();
		ManageGestureActivity manage = next(center, ManageGestureActivity.class);
		SwitchButton sw = manage.findViewById(R.id.btn_switch);
		assertFalse(sw.isChecked());
		sw.performClick();
		CreateGesturePasswordActivity create = next(manage, CreateGesturePasswordActivity.class);

		View grid = create.findViewById(R.id.gesture_pattern);
		TextView tip = create.findViewById(R.id.gesture_tip);
		// The grid must be laid out, or every point would map to 0,0.
		assertTrue(grid.getWidth() > 0);
		draw(grid, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", tip.getText().toString());
		draw(grid, 0, 3, 6, 7, 8);
		assertEquals("请再次绘制手势密码", tip.getText().toString());
		// 0, 4, 8, 5 differs from the first 0, 3, 6, 7, 8, so nothing is saved yet.
		draw(grid, 0, 4, 8, 5);
		assertEquals("两次绘制不一致，请重新绘制", tip.getText().toString());
		assertFalse(WZDApplication.getInstance().getLockPatternUtils().savedPatternExists());
		// After the mismatch, two more draws are needed: a new first draw and its confirmation.
		draw(grid, 0, 3, 6, 7, 8);
		draw(grid, 0, 3, 6, 7, 8);
		assertTrue(create.isFinishing());
		LockPatternUtils lock = WZDApplication.getInstance().getLockPatternUtils();
		assertTrue(lock.checkPattern(Arrays.asList(0, 3, 6, 7, 8)));
		// A prefix of the saved pattern must not match.
		assertFalse(lock.checkPattern(Arrays.asList(0, 3, 6, 7)));
		SharedPreferences sp = create.getSharedPreferences(create.getString(R.string.shf_guestPW), Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("gpw_flag", false));

		// A fresh manage screen reads the stored state, so its switch starts checked.
		manage = Robolectric.buildActivity(ManageGestureActivity.class).setup().get();
		sw = manage.findViewById(R.id.btn_switch);
		assertTrue(sw.isChecked());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.rl_set_gesture).getVisibility());
		sw.performClick();
		assertFalse(sp.getBoolean("gpw_flag", true));
		assertEquals(View.GONE, manage.findViewById(R.id.rl_set_gesture).getVisibility());
		// Switching off clears only the flag; the saved pattern remains.
		assertTrue(lock.savedPatternExists());
	}
}
