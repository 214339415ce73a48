/*
 * Restarts the push service on unlock or on a network change. It always stops the service first,
 * then starts it again only when the device is online and the stored push switch is on.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.iflytek.util.common.IflyHelper;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, PushService.class);  

		String action = intent.getAction();
		
		context.stopService(service);

		SharedPreferences pushpreferences;
		pushpreferences = context.getSharedPreferences("PushState",
				Context.MODE_PRIVATE);
		// A missing switch reads as 0, so push stays off until a 1 has been stored.
		int pushSwitch = pushpreferences.getInt("pushSwitch", 0);

		/* 解锁 */
		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			if (IflyHelper.isConnectNetwork(context) && pushSwitch == 1) {
				context.startService(service);
			}

		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			/* 网络发生变化 */
			if (IflyHelper.isConnectNetwork(context) && pushSwitch == 1) {
				context.startService(service);  
			}
		}

	}
}
