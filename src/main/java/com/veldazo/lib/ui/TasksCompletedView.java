/*
 * Draws a circular progress indicator: a filled inner circle, a ring arc whose sweep is mProgress
 * out of 100, and a centred label. Sizes and colours are read once from styled XML attributes and
 * then turned into paints. Each setProgress overload stores the rate and flags (gradient fill,
 * remainder ring, label type, alternate percent) and calls postInvalidate, so onDraw reads all of
 * this state on the next frame. Progress of 100 or more switches the ring and the label to a
 * completed look.
 */
package com.veldazo.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.veldazo.R;

public class TasksCompletedView extends View {

	// 文字画笔
	private Paint mTextPaint;

	// 画圆弧的画笔
	private Paint mRingPaint;

	// 圆环半径
	private float mRingRadius;

	// 圆环宽度
	private float mStrokeWidth;

	// 提示文字
	private float mTxtHeight, mTxtWidth;

	// 总进度
	private int mTotalProgress = 100;

	private Context context;

	// 当前进度
	private double mProgress;

	// 实际进度
	private double mTProgress;

	private int mXCenter;
	private int mYCenter;
	private int rRingColor;
	private int mRingColor;
	private float textSize;
	private int textColor;
	private int mCircleColor;
	private Paint mCirclePaint;
	private float mRadius;
	private Paint rRingPaint;
	private float circleProgress;
	private boolean sringflag = false;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttrs(context, attrs);
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {

		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		mRadius = typeArray.getDimension(R.styleable.TasksCompletedView_radius, 40);
		mStrokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
		mCircleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0);
		mRingColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xff8804);
		rRingColor = typeArray.getColor(R.styleable.TasksCompletedView_rRingColor, 0);
		textSize = typeArray.getDimension(R.styleable.TasksCompletedView_textSize, 76);
		textColor = typeArray.getColor(R.styleable.TasksCompletedView_textColor, 0xffffff);
		// A stroke is centred on its path, so adding half the stroke width puts the ring's inner
		// edge on the circle: radius 40 and stroke 10 give a ring radius of 45.
		mRingRadius = mRadius + mStrokeWidth / 2;
		typeArray.recycle();
	}

	private void initVariable() {

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		
		rRingPaint = new Paint();
		rRingPaint.setAntiAlias(true);
		rRingPaint.setColor(rRingColor);
		rRingPaint.setStyle(Paint.Style.STROKE);
		rRingPaint.setStrokeWidth(mStrokeWidth);
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(255, 255, 255, 255);
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(textSize);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Full ascent-to-descent height, rounded up; onDraw adds a quarter of it to lower the
		// baseline near the centre.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	private boolean wfill = false;
	private double mpercent;
	private String type;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		// 绘制内部圆
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

		// Sweep in degrees; for example, progress 25 of 100 gives 90.
		circleProgress = (float) this.mProgress / mTotalProgress * 360;

		RectF oval = new RectF();
		oval.left = (mXCenter - mRingRadius);
		oval.top = (mYCenter - mRingRadius);
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		
		// The gradient is rebuilt each frame around the current centre and rotated -90 degrees so
		// it starts at the top, where the arc starts. Otherwise the shader is cleared so
		// mRingPaint draws in its plain colour.
		if (wfill) {
		    int[] mColorSweep = new int[] { 0xFFFF0000, Color.parseColor("#9420f9")};
            SweepGradient mSweepGradient = new SweepGradient(mXCenter, mYCenter, mColorSweep, null);
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, mXCenter, mYCenter);
            mSweepGradient.setLocalMatrix(matrix);
            mRingPaint.setShader(mSweepGradient );
        } else {
            mRingPaint.setShader(null);
        }
		
		// At 100 or more, the arc uses the gradient paint when filling and rRingPaint otherwise.
		// Below 100, sringflag adds the remaining arc in rRingPaint so the two pieces close the
		// circle.
		if (this.mProgress >= 100) {
			if (wfill) {
                canvas.drawArc(oval, -90, circleProgress, false, mRingPaint);
            }else {
                canvas.drawArc(oval, -90, circleProgress, false, rRingPaint);
            }
			
		} else {
			canvas.drawArc(oval, -90, circleProgress, false, mRingPaint);
			if (sringflag)
				canvas.drawArc(oval, circleProgress - 90, 360
						- circleProgress, false, rRingPaint);
		}
		String txt;
		mTextPaint.setColor(textColor);
		// A null type or the literal type string shows a percentage; at 100 without fill it shows
		// a string resource in rRingColor instead. Any other type string is shown as it is, in
		// rRingColor.
		if (type == null || "立即投标".equals(type)) {
			if (this.mProgress >= 100) {
				if (wfill) {
					txt = mpercent + " %";
				}else {
					txt = context.getString(R.string.roball);
					mTextPaint.setColor(rRingColor);
				}
			}else {
				if (wfill) {
					txt = mpercent + " %";
				}else {
					txt = mProgress + " %";
				}
			}
		}else {
			txt = type;
			mTextPaint.setColor(rRingColor);
		}
		mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
		// With fill, the label sits 30 pixels below the plain position.
		if (wfill) {
			canvas.drawText(txt, mXCenter - mTxtWidth / 2,
					mYCenter + mTxtHeight / 4 + 30, mTextPaint);
		}else {
			canvas.drawText(txt, mXCenter - mTxtWidth / 2,
					mYCenter + mTxtHeight / 4, mTextPaint);
		}
	}

	public void setProgress(double rate, boolean fill) {
		this.mProgress = rate;
		wfill = fill;
		postInvalidate();
	}

	public void setProgress(double rate, boolean fill, boolean flag) {
		this.mProgress = rate;
		wfill = fill;
		sringflag = flag;
		postInvalidate();
	}

	/**
	 * Only this overload sets type; the other overloads keep the last value.
	 */
	public void setProgress(String type, double rate, boolean fill, boolean flag) {
		this.type = type;
		this.mProgress = rate;
		wfill = fill;
		sringflag = flag;
		postInvalidate();
	}

	/**
	 * mrate is the label value shown whenever fill is on, apart from the ring's rate.
	 */
	public void setProgress(double rate, double mrate, boolean fill, boolean flag) {
		this.mProgress = rate;
		wfill = fill;
		sringflag = flag;
		mpercent = mrate;
		postInvalidate();
	}

	/**
	 * Counts mProgress up from 0 in steps of 1 until it reaches mTProgress, redrawing after each
	 * step with a 20 ms sleep between steps; for a target of 3 that is three steps over about 60
	 * ms. It sleeps, so running it on the UI thread would block drawing.
	 */
	class ProgressRunable implements Runnable {
		@Override
		public void run() {
			mProgress = 0;
			if (mTProgress != 0) {
				while (mProgress < mTProgress) {
					mProgress++;
					postInvalidate();
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				postInvalidate();
			}
		}
	}
}
