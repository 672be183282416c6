/*
 * Wraps a linear layout whose host must be MainActivity, since each constructor casts the context
 * and throws ClassCastException otherwise. dispatchTouchEvent records where a gesture begins and
 * passes every event on to the normal dispatch.
 */
package com.veldazo.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.veldazo.global.G;

public class TouchWrapper extends LinearLayout {
	private MainActivity activity;
	private float startX;
	private float startY;
	private static final int MIN_SCROLL_DISTANCE = 100;

	@SuppressLint("NewApi")
	public TouchWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (MainActivity) context;
	}

	public TouchWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
	}

	public TouchWrapper(Context context) {
		super(context);
		activity = (MainActivity) context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first finger's press matches ACTION_DOWN, so startX and startY hold where a
		// gesture starts, relative to this layout.
		switch (ev.getAction()) { 
		case MotionEvent.ACTION_DOWN: 
			Log.d(G.tag("Smith"), "Touch Start.");
			startX = ev.getX();
			startY = ev.getY();
			break; 
		}

		return super.dispatchTouchEvent(ev); 
	}
}
