/*
 * A Button that tracks an on or off state and swaps its background between the button_on and
 * button_off drawables to match.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Button;

import com.iflytek.ggread.R;

public class OnOffButton extends Button {
    private Context _context = null;
    /**
     * 0 means off and 1 means on; it starts at 0, so isOff returns true before either setter has
     * run, even though no off background has been applied.
     */
    private int buttonStatus = 0;

    public OnOffButton(Context context) {
        super(context);
        _context = context;
    }

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public OnOffButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    public void setButtonOn() {
    	Resources resources = _context.getResources();
    	buttonStatus = 1;

    	setBackgroundDrawable(resources.getDrawable(R.drawable.button_on));
    }
    
    public void setButtonOff() {
    	buttonStatus = 0;
    	setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.button_off));
    }
    
    public boolean isOff() {
    	if (buttonStatus == 0)
    		return true;
    	else
    		return false;
    }
}
