/*
 * Page transformer in which the current page, as it leaves to the left, stays in place while
 * fading and shrinking. The incoming page on the right is shifted further out and scales up from
 * the back. Pages beyond one width are fully transparent.
 */
package com.iflytek.ggread.widget.read.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DrawFromBackTransformer implements ViewPager.PageTransformer {

	/**
	 * Smallest scale a page reaches. The scale ranges between this value and 1.
	 */
	private static final float MIN_SCALE = 0.75f;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void transformPage(View view, float position) {
		final int pageWidth = view.getWidth();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position > 1) { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		} else { // [-1,1]
			// A translation of width * -position cancels the scroll, so the page stays put. At
			// -0.4 the alpha is 0.6 and the scale is 0.75 + 0.25 * 0.6 = 0.9.
			if (position <= 0) {
				view.setAlpha(1 + position);
				view.setTranslationX(pageWidth * -position);

				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else if (position > .5 && position <= 1) {
				view.setAlpha(0);
				view.setTranslationX(pageWidth * -position);
			} else if (position > .3 && position <= .5) {
				view.setAlpha(1);
				view.setTranslationX(pageWidth * position);
				float scaleFactor = 0.75f;
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else if (position <= .3) {
				view.setAlpha(1);
				view.setTranslationX(pageWidth * position);
				// The scale grows as position drops below 0.3, capped at 0.25 extra. At 0.1 it is
				// 0.75 + 0.2 = 0.95, and at 0.05 or less it is 1.
				float scaleFactor = (float) (.3 - position);
				if (scaleFactor >= 1 - MIN_SCALE) {
					scaleFactor = (1 - MIN_SCALE);
				}
				scaleFactor += MIN_SCALE;
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			}
		}

	}

}
