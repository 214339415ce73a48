/*
 * A receiver that registers itself on the given activity for a single action in its constructor
 * and passes matching broadcasts to the delegate. Only unregisterReceiver undoes that
 * registration, so the caller must call it before the activity goes away.
 */
package com.obvelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CommonBroadcastReceiver extends BroadcastReceiver {
	private Activity activity;
	private String filterAction;
	
	public interface CommonBroadcastReceiverDelegate {
		void onReceiveBroadcast(CommonBroadcastReceiver receiver, Intent intent);
	}
	CommonBroadcastReceiverDelegate delegate;

	public CommonBroadcastReceiver(Activity theActivity, CommonBroadcastReceiverDelegate theDelegate, String theFilterAction) {
		activity = theActivity;
		filterAction = theFilterAction;
		delegate = theDelegate;
		
		activity.registerReceiver(this, new IntentFilter(filterAction));
	}
	public void unregisterReceiver() {
		activity.unregisterReceiver(this);
	}
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The filter already limits delivery to this action; the check is repeated so a null
		// delegate or a different action never reaches the callback.
		if (action.equals(filterAction)) {
			
			if (delegate != null) {
				delegate.onReceiveBroadcast(this, intent);
			}
		}
		
	}	
}
