/*
 * Robolectric test that the activity centre screen shows its title text and has its picture as a
 * background, laid out below the title bar.
 */
package com.veldazo.view.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.TextView;

import com.veldazo.R;

@RunWith(RobolectricTestRunner.class)
public class ActiveCenterActivityTest {

	@Test
	public void showsItsPictureUnderItsTitle() {
		ActiveCenterActivity screen = Robolectric.buildActivity(ActiveCenterActivity.class).setup().get();

		assertEquals("活动中心", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		View title = screen.findViewById(R.id.title);
		View pic = screen.findViewById(R.id.activitypic);
		// The background is checked by the resource id it was created from.
		assertEquals(R.drawable.activitypic, shadowOf(pic.getBackground()).getCreatedFromResId());
		// The title must be laid out with a height above zero, and the picture must start at or
		// below its bottom edge.
		assertTrue(title.getBottom() > 0 && pic.getTop() >= title.getBottom());
	}
}
