/*
 * Stand-in for the push SDK's receiver: PushManager's broadcasts reach the app's subclass as
 * onBind, onUnBind, onMessage and onClickNotification.
 */
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.iflytek.pushclient.action.BIND";
    public static final String ACTION_MESSAGE = "com.iflytek.pushclient.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only bind and message are dispatched here, so onUnBind and onClickNotification never
        // run, unlike the push SDK's receiver; onBind's reason is always 0.
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getStringExtra("deviceId"), intent.getStringExtra("apiKey"), 0);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("messageId"), intent.getByteArrayExtra("message"));
        }
    }

    protected abstract void onBind(Context context, String deviceId, String apiKey, int reason);

    protected abstract void onUnBind(Context context, String deviceId, String apiKey, int reason);

    protected abstract void onMessage(Context context, String messageId, byte[] message);

    protected abstract void onClickNotification(Context context, String notificationId,
            String title, String body, String extra);
}
