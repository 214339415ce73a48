/*
 * Spins a view continuously by chaining one-second, 24-degree rotations about its centre. Each
 * step's end listener starts the next step until stopRatate clears the flag.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 旋转动画工具类（360度）
 * 
 */
public class RotateAnimationTools {
	/**
	 * Guards startRatate so that repeated calls do not start a second chain.
	 */
	private boolean isAnimoationIng = false;
	
	private boolean animoation = true;

	private Animation operatingAnim = null;

	private View view;

	private final static float DFGRESS = 24;

	private float fromDegrees = 0;

	private float toDegrees = DFGRESS;

	private static RotateAnimationTools ratateAnimationTools;

	public RotateAnimationTools(final Context context, int imgeId, View view) {
		this.view = view;
	}

	public void rotate(boolean bo) {
		if (bo) {
			// Both bounds advance by 24 each step, so the first step from startRatate runs from 24
			// to 48 degrees and the next from 48 to 72. fillAfter keeps the view at the end angle,
			// so the steps join without a jump.
			fromDegrees = fromDegrees + DFGRESS;
			toDegrees = toDegrees + DFGRESS;
		}
		operatingAnim = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		operatingAnim.setDuration(1000);
		operatingAnim.setFillAfter(true);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		view.startAnimation(operatingAnim);
		operatingAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After stopRatate the running step still finishes, but no further step is
				// started.
				if (animoation) {
					rotate(true);
				}
			}
		});
	}

	public void startRatate() {
		animoation = true;
		if (view != null && !isAnimoationIng) {
			isAnimoationIng = true;
			rotate(true);
		}
	}

	public void stopRatate() {
		animoation = false;
		isAnimoationIng = false;
	}
}
