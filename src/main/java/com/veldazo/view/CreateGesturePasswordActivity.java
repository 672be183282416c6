/*
 * Sets a gesture password in two rounds. Lifting the finger on PatternView hands a copy of the
 * touched point indexes to onPatternDrawn. The first valid drawing is kept in mFirst and the
 * second is compared with it. A match is hashed and stored through the application's
 * LockPatternUtils, and gpw_flag is set in the preferences named by R.string.shf_guestPW. A
 * mismatch clears mFirst, so the user starts over. PatternView only works inside this activity,
 * because it casts its context to it.
 */
package com.veldazo.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.lib.ui.TitleView.OnLeftButtonClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Sets the gesture password: the user draws a pattern over 3 by 3 points, then draws it again;
 * a matching pair is saved and turns the gesture flag on.
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TitleView mTitle;
	@ViewInject(R.id.gesture_tip)
	private TextView mTip;

	/**
	 * The first drawing of at least 4 points; null before it is drawn and after a mismatch.
	 */
	private List<Integer> mFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android throws unless the window feature is requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_gesture);
		ViewUtils.inject(this);
		mTitle.setTitle("设置手势密码");
		mTitle.setTitleColor();
		mTitle.setLeftButton(R.id.left_btn, new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void onPatternDrawn(List<Integer> pattern) {
		// A drawing that is too short neither becomes the first one nor clears a first one already
		// held.
		if (pattern.size() < 4) {
			mTip.setText("至少连接4个点，请重新绘制");
		} else if (mFirst == null) {
			mFirst = pattern;
			mTip.setText("请再次绘制手势密码");
		} else if (!mFirst.equals(pattern)) {
			mFirst = null;
			mTip.setText("两次绘制不一致，请重新绘制");
		} else {
			getApplicationContext().getLockPatternUtils().saveLockPattern(pattern);
			getSharedPreferences(getString(R.string.shf_guestPW), MODE_PRIVATE).edit()
					.putBoolean("gpw_flag", true).commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 3 by 3 points (indexes 0..8, row by row); a finger touching a point adds it to the pattern,
	 * lifting the finger ends the pattern.
	 */
	public static class PatternView extends View {

		private final List<Integer> mPattern = new ArrayList<Integer>();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mX, mY;
		private boolean mDrawing;

		public PatternView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStrokeWidth(6);
		}

		private float cx(int i) {
			// Column i%3 puts the centre at 1/6, 3/6 or 5/6 of the width; index 5 is in column 2,
			// at 5/6. cy does the same with row i/3.
			return getWidth() * (i % 3 * 2 + 1) / 6f;
		}

		private float cy(int i) {
			return getHeight() * (i / 3 * 2 + 1) / 6f;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mX = event.getX();
			mY = event.getY();
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mPattern.clear();
				mDrawing = true;
			}
			// A touch takes a point within 1/8 of the shorter side: 60 pixels on a 480-wide view.
			// The circles drawn there have half that radius.
			float r = Math.min(getWidth(), getHeight()) / 8f;
			for (int i = 0; i < 9; i++) {
				// Runs on every move event, and a point already in the pattern is never added
				// again.
				if (!mPattern.contains(i) && Math.hypot(mX - cx(i), mY - cy(i)) < r) {
					mPattern.add(i);
				}
			}
			// Only an UP that follows a DOWN, which set mDrawing, ends a pattern.
			if (action == MotionEvent.ACTION_UP && mDrawing) {
				// A copy is passed because the next ACTION_DOWN clears mPattern, and that would
				// otherwise change the list the activity holds in mFirst.
				mDrawing = false;
				((CreateGesturePasswordActivity) getContext()).onPatternDrawn(new ArrayList<Integer>(mPattern));
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = Math.min(getWidth(), getHeight()) / 16f;
			mPaint.setColor(Color.rgb(255, 136, 4));
			// The lines go first so that the circles are painted over their ends.
			for (int i = 1; i < mPattern.size(); i++) {
				canvas.drawLine(cx(mPattern.get(i - 1)), cy(mPattern.get(i - 1)),
						cx(mPattern.get(i)), cy(mPattern.get(i)), mPaint);
			}
			if (mDrawing && !mPattern.isEmpty()) {
				int last = mPattern.get(mPattern.size() - 1);
				// While the finger is down, a loose line runs from the last point to the finger.
				canvas.drawLine(cx(last), cy(last), mX, mY, mPaint);
			}
			for (int i = 0; i < 9; i++) {
				mPaint.setColor(mPattern.contains(i) ? Color.rgb(255, 136, 4) : Color.GRAY);
				canvas.drawCircle(cx(i), cy(i), r, mPaint);
			}
		}
	}
}
