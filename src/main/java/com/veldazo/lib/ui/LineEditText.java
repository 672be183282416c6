/*
 * An EditText that draws a thin white line along its bottom edge, giving an underlined look; both
 * constructors set up the same stroke paint.
 */
package com.veldazo.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	private Paint mPaint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
	}

	public LineEditText(Context context) {
		super(context);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing after super puts the line over the normal content, and y = getHeight() - 1 keeps
		// it on the last visible row of pixels.
		super.onDraw(canvas);
		// 底部下划线
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				mPaint);
	}
}
