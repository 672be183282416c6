package com.veldazo.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldazo.R;

/**
 * A horizontal RadioGroup drawn as joined segments: the outer ends are rounded, every segment has
 * the theme colour as border, and the checked one is filled with it.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		this(context, null);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int color = getResources().getColor(R.color.theme_orange);
		float r = 5 * getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Left corners round on the first segment, right corners on the last one.
			float left = i == 0 ? r : 0, right = i == count - 1 ? r : 0;
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_checked }, segment(radii, color, color));
			bg.addState(new int[0], segment(radii, Color.WHITE, color));
			child.setBackgroundDrawable(bg);
			if (child instanceof RadioButton) {
				RadioButton rb = (RadioButton) child;
				rb.setButtonDrawable(null);
				rb.setTextColor(new ColorStateList(new int[][] {
						{ android.R.attr.state_checked }, {} }, new int[] { Color.WHITE, color }));
			}
		}
	}

	private GradientDrawable segment(float[] radii, int fill, int border) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(radii);
		d.setColor(fill);
		d.setStroke(2, border);
		return d;
	}
}
