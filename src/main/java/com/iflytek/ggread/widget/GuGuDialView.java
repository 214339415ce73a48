/*
 * Lays out adapter-supplied child views as equal circles along a wide arc and lets the user drag
 * them sideways, springing back when dragged past either end. setAdapter and data changes set a
 * rebuild flag. The next onMeasure then recreates every child and derives the arc radius, and
 * onLayout sets the scroll limits and places each child from getChildX and getChildY, shifted by
 * mScrollX. Scrolling is done by relayout, not View scrolling: dispatchTouchEvent updates mScrollX
 * and requests layout. Child click listeners keep one selected position.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.iflytek.ggread.R;
import com.iflytek.util.common.IflyHelper;

public class GuGuDialView extends ViewGroup {
	private static final String TAG = "GuGuDialView";

	// 扇形弧度数.
	private static final int DEFAULT_ARC_DEGREE = 30;

	/**
	 * Angle in degrees that the view's measured width spans on the big circle; calcRadius turns it
	 * into mRadius.
	 */
	private double mArcDegree;

	// 半径
	private int mRadius;

	// 子按钮半径
	private int mChildRadius;

	// 按钮与上下边框的距离
	private int mBandPaddingVertical;

	private int mBandPaddingHorizontal;

	// 初始位置最左边的child距左侧距离,
	// 最后位置最右边的child距右侧距离.
	private int mBounceX;

	// GuGuDialView的真正内容的右端距离右侧边端的距离.
	private int mMaxScrollX;

	// GuGuDialView的真正内容的左端距离左侧多少距离.
	private int mMinScrollX;

	// UP时的偏移值.
	private int mLastScrollX;

	/**
	 * Offset subtracted from every child's x; a positive value moves the content left.
	 */
	private int mScrollX;

	private int mDownX;

	/**
	 * Finger travel in px, 2dp, within which an UP still counts as a tap.
	 */
	private int mHandShakeError;

	private ListAdapter mAdapter;

	/**
	 * Rebuild flag: while true, the next onMeasure recreates all children from the adapter.
	 */
	private boolean mIsFirstAdd = true;

	/**
	 * -1 means no child is selected.
	 */
	private int mSelectedPosition = -1;

	private OnItemClickListener mOnItemClickListener;

	private boolean mIntercept;

	private AdapterDataSetObserver mDataSetObserver;

	/**
	 * Each run shrinks the overshoot by a factor of 1.3 and reposts itself until it reaches 0,
	 * e.g. mScrollX -50 goes -38, -29, -22 … -1, 0. On the right side mMore holds the excess over
	 * mMaxScrollX - mBounceX and is reset once back inside, e.g. max 200 and scroll 260 give mMore
	 * 60, then 46, so the scroll becomes 246.
	 */
	private Runnable bounceRunnable = new Runnable() {
		private int mMore;

		@Override
		public void run() {
			int max = mMaxScrollX - mBounceX;
			if (mScrollX <= max) {
				mMore = 0;
			}
			if (mScrollX < 0) {
				mScrollX = (int) (mScrollX / 1.3f);
				mLastScrollX = mScrollX;
				requestLayout();
				if (mScrollX != 0) {
					post(this);
				}
			} else if (mScrollX > max) { // 超出多少, 反弹回多少.
				if (mMore == 0) {
					mMore = mScrollX - max;
				}
				mMore = (int) (mMore / 1.3f);
				mScrollX = max + mMore;
				mLastScrollX = mScrollX;
				requestLayout();
				if (mMore != 0) {
					post(this);
				}
			}
		} 
	};

	public GuGuDialView(Context context) {
		this(context, null);
	}

	public GuGuDialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuDialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.GuGuDialView, 0, 0);
		if (t != null) {
			// Attributes are read by index into R.styleable.GuGuDialView, so the order there must
			// match indexes 0 to 4. The default bounce distance is four child radii.
			mArcDegree = t.getInteger(0, DEFAULT_ARC_DEGREE);

			int defaultRadius = IflyHelper.dip2px(context, 30);
			mChildRadius = (int) t.getDimension(1, defaultRadius);

			int defaultBandPadding = IflyHelper.dip2px(context, 17);
			mBandPaddingHorizontal = (int) t.getDimension(3,
					defaultBandPadding);
			mBandPaddingVertical = (int) t.getDimension(2, defaultBandPadding);

			mBounceX = (int) t.getDimension(4, mChildRadius * 4);

			t.recycle();
		}

		mHandShakeError = IflyHelper.dip2px(context, 2);
	}

	/**
	 * The adapter must not be null, since the observer is registered on it directly; the previous
	 * adapter's observer is removed first.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;
		mDataSetObserver = new AdapterDataSetObserver();
		mAdapter.registerDataSetObserver(mDataSetObserver);

		mIsFirstAdd = true;
		requestLayout();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This runs after super.onMeasure so calcRadius and the children see the measured width.
		// Resetting mMaxScrollX to 0 makes onLayout recompute it.
		if (mIsFirstAdd && mAdapter != null) {
			setupChild();
			calcRadius();
			mMaxScrollX = 0;
			mIsFirstAdd = false;
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The scroll limits are computed while still 0, on the first layout after the children
		// are rebuilt, and kept afterwards, even if the width changes.
		if (mMaxScrollX == 0) {
			// With mScrollX at 0 here, scrolling to mMaxScrollX - mBounceX brings the last child's
			// right edge to mBandPaddingHorizontal from the right border; the drag may go mBounceX
			// beyond that.
			int shorter = getChildX(getChildCount() - 1);
			int width = getWidth();
			mMaxScrollX = shorter - width + mBounceX + mChildRadius
					+ mBandPaddingHorizontal;
		}

		if (mMinScrollX == 0) {
			// Lets a drag pull the first child mBounceX - mBandPaddingHorizontal right of its rest
			// place; the bounce then returns the scroll to 0.
			mMinScrollX = -mBounceX + mBandPaddingHorizontal;
		}

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int centerX = getChildX(i);
			int centerY = getChildY(centerX);
			child.layout(centerX - mChildRadius, centerY - mChildRadius,
					centerX + mChildRadius, centerY + mChildRadius);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mScrollX > mMaxScrollX || mScrollX < mMinScrollX) {
				break;
			}
			// The new offset is the offset at the last UP plus the finger travel since DOWN; e.g.
			// last 40, down at 300, now at 250 gives 90.
			mScrollX = (int) (mDownX - ev.getX()) + mLastScrollX;
			if (mScrollX > mMaxScrollX) {
				mScrollX = mMaxScrollX;
			}
			if (mScrollX < mMinScrollX) {
				mScrollX = mMinScrollX;
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			mLastScrollX = mScrollX;
			// A bounce starts only below 0 or more than one child radius past the rest point
			// mMaxScrollX - mBounceX.
			int shorter = mMaxScrollX - mBounceX + mChildRadius;
			if (mScrollX < 0 || mScrollX > shorter) {
				post(bounceRunnable);
			}

			// A move beyond the 2dp tolerance turns the UP into a CANCEL for the children, so a
			// drag never triggers a child click.
			if (Math.abs(ev.getX() - mDownX) > mHandShakeError) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// Returning here keeps the real UP from reaching the children after the CANCEL.
				return false;
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void setupChild() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Each item view must be a ViewGroup because of this cast. Views are never reused, and
			// each is measured as a 2·mChildRadius square.
			final ViewGroup child = (ViewGroup) mAdapter.getView(i, null, this);

			child.setSelected(i == mSelectedPosition);

			int widthSpec = MeasureSpec.makeMeasureSpec(mChildRadius * 2,
					MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(mChildRadius * 2,
					MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);

			addView(child);

			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The index is looked up at click time, so it matches the child's current
					// place.
					int position = indexOfChild(child);

					// With no listener every click selects; a listener returning false leaves the
					// selection as it was, though the states are still refreshed.
					boolean consumed = true;
					if (mOnItemClickListener != null) {
						consumed = mOnItemClickListener.onItemClick(
								GuGuDialView.this, position);
					}
					if (consumed) {
						mSelectedPosition = position;
					}
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).setSelected(i == mSelectedPosition);
					}
				}
			});
		}
	}

	private void calcRadius() {
		int halfWidth = getMeasuredWidth() / 2;
		double halfAngle = Math.toRadians(mArcDegree) / 2;
		// The width is the chord of the arc, so radius = halfWidth / sin(halfAngle); e.g. width
		// 720 at 30° gives 360 / 0.2588 ≈ 1390.
		mRadius = (int) (halfWidth / Math.sin(halfAngle));
	}

	/**
	 * 利用第一个child的位置和相邻间隔计算每个child的x位置.
	 */
	private int getChildX(int position) {
		int width = getMeasuredWidth();

		// 最左边的元素
		int firstChildCenter = mBandPaddingHorizontal + mChildRadius;

		// 相邻两个元素的距离.
		int interval = (width / 2 - firstChildCenter) / 2;
		// Child 2 falls on the center and child 4 mirrors child 0. For example, width 720 and
		// firstChildCenter 100 give interval 130 and centers 100, 230, 360, 490, 620.
		return firstChildCenter + interval * position - mScrollX;
	}

	private int getChildY(int x) {
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		// 圆心到弦的距离.
		int half = width / 2;
		int dis = (int) Math.sqrt(mRadius * mRadius - half * half);

		// 外圆半径与圆心距离.
		int big = mRadius + mChildRadius + mBandPaddingVertical;
		// big is the radius through the child centers, so y peaks at x = half and the middle child
		// sits highest. If |half - x| exceeds big, the root is NaN and casts to 0.
		int y = (int) Math.sqrt(big * big - (half - x) * (half - x));
		return height + dis - y + IflyHelper.dip2px(getContext(), 10);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	/**
	 * Does not call the listener, and only marks existing children. It is kept for the next
	 * rebuild.
	 */
	public void setSelectedPosition(int selected) {
		mSelectedPosition = selected;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == mSelectedPosition);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Return true to let the clicked position become selected.
	 */
	public interface OnItemClickListener {
		boolean onItemClick(GuGuDialView parent, int position);
	}

	/**
	 * Any data change rebuilds all children on the next measure.
	 */
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();

			mIsFirstAdd = true;
			requestLayout();
		}
	}
}
