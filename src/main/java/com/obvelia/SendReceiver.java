/*
 * Logs each broadcast it receives and shows a short "sent successfully" toast only when the action
 * is seeb.sendBroadCastSuccess.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SendReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ObveLiaLogAndException.PrintLog("SendReceiver seeb.sendBroadCastSuccess");

		if(intent.getAction().equals("seeb.sendBroadCastSuccess"))
		{
			Toast.makeText(context, "发送成功!", Toast.LENGTH_SHORT).show();
		}
	}
}
