package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * The store's top channel bar: one child per adapter item, as many to a screen's width as it is
 * told, so child i shows item i.
 */
public class HorizontalSlideTabOfStoreTop extends LinearLayout {
	private int oneScreenItemCount = 4;

	public HorizontalSlideTabOfStoreTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOne_screen_item_count(int count) {
		oneScreenItemCount = Math.max(1, count);
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels / oneScreenItemCount;
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
	}
}
