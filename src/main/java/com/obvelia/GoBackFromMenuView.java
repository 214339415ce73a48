/*
 * Builds a cover panel from the go_back_from_menu_view layout, sized to the given width and
 * height, whose cover_button reports taps to the hosting main activity through
 * coverContentViewTouched. The panel is not attached to this View, which cannot hold children, so
 * callers reach it through getContentView.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.iflytek.ggread.R;

@SuppressLint("ViewConstructor")
public class GoBackFromMenuView extends View {
	private View contentView;

	public GoBackFromMenuView(final Context context, int nWidth, int nHeight) {
		super(context);

		final Context tempContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.go_back_from_menu_view, null);
        contentView.setEnabled(false);
        // A width or height of zero or less keeps whatever layout params the inflated layout
        // already carries.
        if (contentView != null && nWidth > 0 && nHeight > 0) {
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(nWidth, nHeight);
            contentView.setLayoutParams(param);
        }
		
        Button button = (Button)contentView.findViewById(R.id.cover_button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The exact-class check means a subclass of ObveLiaMainActivity, or any other
				// context, gets no callback.
				if (tempContext.getClass().equals(ObveLiaMainActivity.class)) {
					ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity)tempContext;
					obveLiaMainActivity.coverContentViewTouched();
				}
			}
		});
		
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (tempContext.getClass().equals(ObveLiaMainActivity.class)) {
						ObveLiaMainActivity obveLiaMainActivity = (ObveLiaMainActivity)tempContext;
						obveLiaMainActivity.coverContentViewTouched();
					}
				}
				
				// Returning false leaves the event to the button, so its click listener also runs
				// after this ACTION_UP.
				return false;
			}
		});
	}
	
	public View getContentView() {
		return contentView;
	}
}
