/*
 * Shows a title-less dialog screen with a message and an optional progress bar for a server
 * request. The request object is handed over through the static theServerInterface, which onCreate
 * takes, clears and binds with attachDialog(this). The intent extras "messageText", "showProgress"
 * and "unCancel" set the first text, the bar's visibility and whether Back is blocked. Destroying
 * the screen cancels the request.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;

public class ObveLiaDialogActivity extends GuGuBaseActivity {
	
	private ServerInterface serverInterface = null;
	
	/**
	 * One-shot handoff slot that must be set before the activity starts; onCreate clears it, so a
	 * later dialog does not pick up the same request.
	 */
	public static ServerInterface theServerInterface = null; 
	
	private TextView messageView = null;
	
	private ProgressBar progressBar = null;
	
	/**
	 * While true, the Back key is swallowed; Update with showProgress false resets it.
	 */
	private boolean unCancel = false;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obvelia_activity_dialog);
        
        if (theServerInterface != null) {
        	serverInterface = theServerInterface;
        	theServerInterface = null;
        	serverInterface.attachDialog(this);
		}
        
        messageView = (TextView)findViewById(R.id.resultMessageView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        
        Bundle paramBundle = getIntent().getExtras();
        String messageText = null;
        boolean showProgress = false;
        if (paramBundle != null) {
        	messageText = paramBundle.getString("messageText");
        	showProgress = paramBundle.getBoolean("showProgress");
        	// Update runs before unCancel is read, so the extra's value stands even though Update
        	// with showProgress false would clear it.
        	Update(messageText, showProgress, false);
        	unCancel = paramBundle.getBoolean("unCancel");
        	
		}
        
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
    	if (serverInterface != null) {
    		// Leaving the screen by any route cancels the pending request.
    		serverInterface.cancelRequest();
		}
    	super.onDestroy();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bResult = false;
    	// Returning true consumes Back so the dialog stays open; any other case gets the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && unCancel) {
    		bResult = true;
    	}
    	else {
    		bResult = super.onKeyDown(keyCode, event);
    	}
    	return bResult;
    }
    
    /**
     * 更新界面
     */
    public void Update(String messageText, boolean showProgress, boolean reLayout) {
    	if (messageView != null) {
    		// A null messageText keeps the current text; reLayout is not read.
    		if (messageText != null) {
        		messageView.setText(messageText);
			}
		}
    	
    	if (progressBar != null) {
			if (showProgress) {
				progressBar.setVisibility(View.VISIBLE);				
			}
			else{
				progressBar.setVisibility(View.GONE);
			}
		}
    	// Hiding the progress bar also lets Back close the dialog.
    	if (!showProgress) {
			unCancel = false;
		}
    }

}
