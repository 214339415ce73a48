/*
 * Push receiver that stores the device ID received on bind into app settings; the unbind, message
 * and notification-click callbacks do nothing.
 */
package com.iflytek.business.push;

import android.content.Context;

import com.iflytek.pushclient.PushReceiver;
import com.iflytek.util.setting.IflySetting;

public class GuGuPushReceiver extends PushReceiver {
	private static final String TAG = "PushClient_MyPushReceiver";

	public GuGuPushReceiver() {
	}

	/**
	 * 绑定后的回调
	 */
	@Override
	protected void onBind(Context context, String xpushDeviceId,
			String xpushApiKey, int reason) {
		// A null or empty ID is ignored so a previously stored ID is kept.
		if (xpushDeviceId == null || xpushDeviceId.length() == 0) {
			return;
		}
		IflySetting.getInstance().setSetting(
				"com.iflytek.read.IFLY_XPUSH_DEVICE_ID", xpushDeviceId);
	}

	/**
	 * 解绑后的回调
	 */
	@Override
	protected void onUnBind(Context context, String xpushDeviceId,
			String xpushApiKey, int reason) {
	}

	/**
	 * 收到透传消息的回调
	 */
	@Override
	protected void onMessage(Context context, String messageId, byte[] message) {
	}

	/**
	 * 点击通知的回调
	 */
	@Override
	protected void onClickNotification(Context context, String notificationId,
			String title, String cusBody, String cusExtra) {
	}
}
