/*
 * Builds a TitleView in code on a plain Activity and checks its title text, the left-button click,
 * the right text and the effect of setTitleColor.
 */
package com.veldazo.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.veldazo.R;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

	@Test
	public void injectedTitleShowsTextAndDispatchesTheLeftClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TitleView title = new TitleView(activity);
		activity.setContentView(title);
		final boolean[] clicked = new boolean[1];

		title.setTitle("我的账户");
		// The listener writes into a one-element array because a lambda can only capture
		// effectively final locals.
		title.setLeftButton(R.string.back, v -> clicked[0] = true);
		title.findViewById(R.id.left_btn).performClick();

		TextView text = title.findViewById(R.id.title_text);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("我的账户", text.getText().toString());
		assertTrue(clicked[0]);
		TextView right = title.findViewById(R.id.right_text);
		// The right text starts hidden and shows only once setRTextContent gives it a string.
		assertEquals(View.GONE, right.getVisibility());
		title.setRTextContent(R.string.recharge_record);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("充值记录", right.getText().toString());
		// on the white bar of setTitleColor the right text still shows
		title.setTitleColor();
		// Only white is ruled out here; any other color passes.
		assertNotEquals(Color.WHITE, right.getCurrentTextColor());
	}
}
