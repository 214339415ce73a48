/*
 * A horizontal scroller that holds a left menu, content and a right menu, and ignores touch so it
 * moves only by code. addAllSubViews adds the panels hidden to the first child and registers a
 * one-shot global layout listener. Once the scroller is measured, the listener re-adds the panels:
 * the menus get their given widths and the middle panel gets the scroller's full width. It then
 * posts a step that shows everything scrolled to leftMenuWidth, so the content fills the view and
 * the left menu sits off to the left.
 */
package com.obvelia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class SEEBHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Holds this so the inner listener and runnable can reach the scroller.
	 */
	private SEEBHorizontalScrollView me = null;
	private View leftMenu = null;
	private View rightMenu = null;

	public SEEBHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SEEBHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SEEBHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		me = this;
		// Hidden until the panels have their final sizes, so they are not seen at the wrong size.
		me.setVisibility(View.INVISIBLE);
	}

	//禁止滑动横向菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both touch methods passes touches to the children and stops finger
		// scrolling.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void addAllSubViews(View[] children, int leftMenuWidth,
			int rightMenuWidth) {
		// children needs at least three entries: index 0 is the left menu and index 2 is the right
		// menu.
		leftMenu = children[0];
		rightMenu = children[2];
		// A HorizontalScrollView holds one direct child, which must be a ViewGroup that receives
		// the panels.
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (int i = 0; i < children.length; i++) {
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		ViewTreeObserver.OnGlobalLayoutListener theOnGlobalLayoutListener = new MyOnGlobalLayoutListener(
				parent, children, leftMenuWidth, rightMenuWidth);
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				theOnGlobalLayoutListener);
	}

	/**
	 * 布局完成后重新添加子视图并显示
	 */
	class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		ViewGroup parent;
		View[] children;
		int leftMenuWidth = 0;
		int rightMenuWidth = 0;

		public MyOnGlobalLayoutListener(final ViewGroup parent,
				View[] children, int leftMenuWidth, int rightMenuWidth) {
			this.parent = parent;
			this.children = children;
			this.leftMenuWidth = leftMenuWidth;
			this.rightMenuWidth = rightMenuWidth;
		}

		@Override
		public void onGlobalLayout() {
			// Removed first, since re-adding the panels causes another layout that would otherwise
			// call this again.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// Assumes the panels are the first children.length entries of the parent.
			parent.removeViewsInLayout(0, children.length);
			int w = me.getMeasuredWidth();
			int h = me.getMeasuredHeight();
			ObveLiaLogAndException.PrintLog("w=" + w + ", h=" + h);
			for (int i = 0; i < children.length; i++) {
				children[i].setVisibility(View.VISIBLE);
				// With w 720, left 200 and right 150, the widths are 200, 720 and 150, for 1070 in
				// all; scrolling to 200 shows the middle panel exactly. Any entry after index 2
				// also gets the right menu width.
				int width = w;
				if (i == 0) {
					width = this.leftMenuWidth;
				} else if (i != 1) {
					width = this.rightMenuWidth;
				}

				parent.addView(children[i], width, h);
			}

			// Showing the views, with the view scrolled past the left menu, is posted to the UI
			// thread's queue, so it runs after the layout caused by re-adding them.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					me.setVisibility(View.VISIBLE);
					me.scrollTo(leftMenuWidth, 0);
					if (leftMenu != null) {
						leftMenu.setVisibility(View.VISIBLE);
					}
					if (rightMenu != null) {
						rightMenu.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

}
