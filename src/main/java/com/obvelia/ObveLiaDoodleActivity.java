/*
 * Opens a screen without a title bar whose content is the doodle_view layout; it adds no behavior
 * of its own.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.Window;

import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;

public class ObveLiaDoodleActivity extends GuGuBaseActivity {
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.doodle_view);
    }

}
