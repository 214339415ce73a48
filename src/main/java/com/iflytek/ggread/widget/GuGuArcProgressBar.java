/*
 * A View that draws a shallow circular arc across its full width, resting on a filled strip of
 * height mBottomHeight. It fills the arc segment and strip, strokes the arc track in the
 * background color, strokes the progress part over it, and places a thumb bitmap at the progress
 * end. onMeasure must run before drawing, because it sets the radius so the arc's chord spans the
 * width. Progress is treated as a percent of the arc.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.ggread.R;

public class GuGuArcProgressBar extends View {
	private static final int DEFAULT_MAX = 100;
	private static final int DEFAULT_ARC_DEGREE = 30;
	private static final int DEFAULT_PROGRESS_THUMB = R.drawable.ic_arc_progress_dot;
	private static final int DEFAULT_BOTTOM_HEIGHT = 80;
	private static final int DEFAULT_ARC_FILL_COLOR = R.color.arc_fill_color;
	private static final int DEFAULT_PROGRESS_COLOR = R.color.arc_progress_color;
	private static final int DEFAULT_PROGRESS_BG_COLOR = R.color.arc_progress_background_color;

	private int mMax;
	private float mProgress;
	private int mArcDegree;

	private int mProgressColor;
	private int mProgressBackgorundColor;
	private int mArcFillColor;
	private Bitmap mBitmap;

	private float mBottomHeight;

	private Paint mPaint = new Paint();

	private RectF mRectF;
	private int mRadius;

	public GuGuArcProgressBar(Context context) {
		this(context, null);
	}

	public GuGuArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2f);

		mRectF = new RectF();

		// 属性下标：0 弧度, 1 进度, 2 最大值, 3 底部高度, 4 进度滑块, 5 弧形填充色, 6 进度色, 7 进度背景色
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GuGuArcProgressBar, 0, 0);
		mProgress = ta.getInt(1, 0);
		mMax = ta.getInt(2, DEFAULT_MAX);
		mArcDegree = ta.getInt(0, DEFAULT_ARC_DEGREE);

		int resId = ta.getResourceId(4, DEFAULT_PROGRESS_THUMB);
		mBitmap = BitmapFactory.decodeResource(getResources(), resId);

		// A value from the layout attribute is converted to pixels, but the fallback of 80 is
		// returned as is, in raw pixels.
		mBottomHeight = ta.getDimension(3, DEFAULT_BOTTOM_HEIGHT);

		mProgressColor = ta.getColor(6, getResources().getColor(DEFAULT_PROGRESS_COLOR));

		mProgressBackgorundColor = ta.getColor(7, getResources().getColor(DEFAULT_PROGRESS_BG_COLOR));

		mArcFillColor = ta.getColor(5, getResources().getColor(DEFAULT_ARC_FILL_COLOR));

		ta.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs after super.onMeasure so getMeasuredWidth is already set.
		calcRadius();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mArcFillColor);

		// Android angles run clockwise from 3 o'clock, so -90 is straight up; starting half the
		// sweep earlier centers the arc on the top, e.g. 30 gives -105 to -75.
		int fromDegree = -mArcDegree / 2 - 90;
		int l = getWidth() / 2 - mRadius;
		// The arc's ends lie (1 - cos(half)) * R below the circle's top, so this puts them at the
		// view's bottom before the shift up by mBottomHeight; mArcDegree / 2 is integer division
		// here.
		int t = (int) (getHeight() - (1 - Math.cos(Math.toRadians(mArcDegree / 2))) * mRadius);
		int r = l + mRadius * 2;
		int b = t + mRadius * 2;

		mRectF.set(l, t - mBottomHeight, r, b - mBottomHeight);
		canvas.drawArc(mRectF, fromDegree, mArcDegree, false, mPaint);

		// Starts 1 px above the arc's ends so the strip overlaps them and leaves no gap.
		canvas.drawRect(0, getHeight() - mBottomHeight - 1, getWidth(), getHeight(), mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mProgressBackgorundColor);
		canvas.drawArc(mRectF, fromDegree, mArcDegree, false, mPaint);

		mPaint.setColor(mProgressColor);
		// Progress is divided by a fixed 100, e.g. an arc of 30 with progress 50 gives 15 degrees.
		float progressDegree = mArcDegree * mProgress / 100;
		canvas.drawArc(mRectF, fromDegree, progressDegree, false, mPaint);

		// This is the angle between the thumb and the vertical through the center; below half the
		// sweep the thumb sits left of center, otherwise right.
		double subDegree = Math.abs(mArcDegree / 2f - progressDegree);
		float x, y;
		if (progressDegree < mArcDegree / 2) {
			x = (float) (getWidth() / 2 - mRadius * Math.sin(Math.toRadians(subDegree)));
		} else {
			x = (float) (getWidth() / 2 + mRadius * Math.sin(Math.toRadians(subDegree)));
		}
		// The thumb's height is measured relative to the arc's ends; at progress 50 subDegree is
		// 0, which puts the thumb at the apex.
		y = (float) (getHeight() - (Math.cos(Math.toRadians(subDegree)) - Math.cos(Math.toRadians(mArcDegree / 2))) * mRadius - mBottomHeight);

		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(mBitmap, x - mBitmap.getWidth() / 2, y - mBitmap.getHeight() / 2, mPaint);

	}

	/**
	 * Calls invalidate so the new progress is redrawn.
	 */
	public void setProgress(float progress) {
		this.mProgress = progress;
		invalidate();
	}

	/**
	 * Does not invalidate, so the new height shows only on the next redraw.
	 */
	public void setBottomHeight(float height) {
		this.mBottomHeight = height;
	}

	/**
	 * Half the width equals R * sin(half angle), so R = w / sin(half); e.g. width 1080 with 30
	 * degrees gives 540 / 0.2588, about 2086.
	 */
	private void calcRadius() {
		int w = (int) getMeasuredWidth() / 2;
		double l = Math.sin(Math.toRadians(mArcDegree) / 2);
		mRadius = (int) (w / l);
	}

}
