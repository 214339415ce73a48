/*
 * Stand-in for the push SDK: there is no push cloud here. startWork gives the device an id,
 * kept across starts, and binds it by a broadcast to the app's PushReceiver.
 */
package com.iflytek.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushManager {
    private PushManager() {
    }

    public static void startWork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        Intent intent = new Intent(PushReceiver.ACTION_BIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra("deviceId", deviceId);
        context.sendBroadcast(intent);
    }
}
