/*
 * Fills the scroll view's single child container with menu items, then re-adds each of them with
 * one fixed width and height after the first layout pass. The listener removes itself first, so
 * the resize happens once per addAllSubViews call.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class LeftMenuScrollView extends ScrollView {
	private LeftMenuScrollView me = this;
	private int viewWidth;
	private int itemsHeight;
	
	public LeftMenuScrollView(Context context) {
        super(context);
    }

    public LeftMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Expects the scroll view's first child to be a ViewGroup; the items are appended after any
     * children it already holds.
     */
    public void addAllSubViews(View[] childrens, int _viewWidth, int _itemsHeight) {
    	viewWidth = _viewWidth;
    	itemsHeight = _itemsHeight;
    	
    	ViewGroup parent = (ViewGroup) this.getChildAt(0);
    	for (int i = 0; i < childrens.length; i++) {
    		parent.addView(childrens[i]);
    	}
    	
    	ViewTreeObserver.OnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(parent, childrens);
    	me.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
    
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    	ViewGroup parent;
    	View[] childrens;
    	
    	public MyOnGlobalLayoutListener(ViewGroup parent, View[] childrens) {
	    	this.parent = parent;
	    	this.childrens = childrens;
    	}
    	
		@Override
		public void onGlobalLayout() {
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		// Removes from index 0, so the container is expected to start empty; with three items,
    		// indexes 0 to 2 are dropped and the same views are re-added in order at viewWidth by
    		// itemsHeight.
    		parent.removeViewsInLayout(0, childrens.length);
    		for (int i = 0; i < childrens.length; i++) {
    			View view = childrens[i];
    			parent.addView(view, viewWidth, itemsHeight);
    		}
		}
    }
}
