/*
 * Sends a text message when the SIM is ready, and otherwise shows a one-button dialog saying it is
 * not. It returns whether the message was handed to SmsManager.
 */
package com.iflytek.lab.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import com.iflytek.lab.R;
import com.iflytek.lab.dialog.AlertDialog;

public class SmsUtils {
	public static String SMS_SEND_ACTION = "com.iflytek.ggread.SMS_SEND_ACTION";
	public static String SMS_DELIVERED_ACTION = "com.iflytek.ggread.SMS_DELIVERED_ACTION";
	
	/**
	 * 发送短信
	 * @param context
	 * @param messagePort
	 * @param message
	 * @return
	 */
	public static boolean sendSms(Context context, String messagePort, String message) {
		boolean result = false;
		
		if (SimUtils.isSimReady(context)) {
			// Appending the port to each action gives every destination its own broadcast action,
			// so a receiver registered for it can tell which send or delivery result a broadcast
			// belongs to.
			Intent itSend = new Intent(SMS_SEND_ACTION + messagePort);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION + messagePort);
			PendingIntent sendIntent = PendingIntent.getBroadcast(context, 0, itSend, 0);
			PendingIntent deliveryIntent = PendingIntent.getBroadcast(context, 0,
					itDeliver, 0);
	
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(messagePort, null, message, sendIntent,
					deliveryIntent);
			
			// true only means the send was queued; the actual outcome arrives later through the
			// two broadcasts.
			result = true;
		} else {
			final AlertDialog dialog = new AlertDialog(context);
			
			dialog.setTitle(R.string.sim_not_ready_title);
			dialog.setMessage(R.string.sim_not_ready_message);
			dialog.setNeutralButton(R.string.alert_ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}

		return (result);
	}
}
