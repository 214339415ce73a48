/*
 * Logs every broadcast it receives, and logs a second line when the action equals
 * "seeb.acceptBroadCastSuccess".
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AcceptReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		ObveLiaLogAndException.PrintLog("AcceptReceiver seeb.sendBroadCastSuccess");
		if(intent.getAction().equals("seeb.acceptBroadCastSuccess")){
			ObveLiaLogAndException.PrintLog("对方接收成功....");
		}		
	}

}
