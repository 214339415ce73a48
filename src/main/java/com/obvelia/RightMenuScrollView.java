/*
 * Fills the scroll view's single child container with menu items, then after the first layout pass
 * re-adds each one with a shared width and its own height from the heights array. The listener
 * removes itself on that first call, so the resize happens once per addAllSubViews call.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class RightMenuScrollView extends ScrollView {
	private RightMenuScrollView me = this;

    public RightMenuScrollView(Context context) {
        super(context);
    }

    public RightMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * heights must hold at least one entry per child, matched by index, and the scroll view's
     * first child must be a ViewGroup.
     */
    public void addAllSubViews(View[] childrens, int[] heights, int _viewWidth) {
    	ViewGroup parent = (ViewGroup) this.getChildAt(0);
    	for (int i = 0; i < childrens.length; i++) {
    		parent.addView(childrens[i]);
    	}
    	
    	ViewTreeObserver.OnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(parent, childrens, heights, _viewWidth);
    	me.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
    
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    	ViewGroup parent;
    	View[] childrens;
    	int[] heights;
    	int viewWidth;
    	
    	public MyOnGlobalLayoutListener(ViewGroup parent, View[] childrens, int[] heights, int viewWidth) {
	    	this.parent = parent;
	    	this.childrens = childrens;
	    	this.heights = heights;
	    	this.viewWidth = viewWidth;
    	}
    	
		@Override
		public void onGlobalLayout() {
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		// Removes from index 0, so the container is expected to hold only these items.
    		parent.removeViewsInLayout(0, childrens.length);
    		for (int i = 0; i < childrens.length; i++) {
    			View view = childrens[i];
    			// Example: with heights {80, 120}, the first item is re-added at viewWidth by 80
    			// and the second at viewWidth by 120.
    			parent.addView(view, viewWidth, heights[i]);
    		}
		}
    }
}
