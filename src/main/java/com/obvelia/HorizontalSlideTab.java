package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * The bottom channel bar: one child per adapter item, side by side in equal shares, so child i
 * shows item i.
 */
public class HorizontalSlideTab extends LinearLayout {
	private Context context;

	public HorizontalSlideTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);
	}

	public void setContex(Context context) {
		this.context = context;
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
