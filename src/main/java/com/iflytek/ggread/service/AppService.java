/*
 * A started service that, on creation, puts itself in the foreground with a notification showing
 * the launcher icon. Tapping the notification opens ObveLiaMainActivity. onBind returns null, so
 * clients can start this service but not bind to it.
 */
package com.iflytek.ggread.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.ggread.R;
import com.iflytek.lab.util.Logging;
import com.obvelia.ObveLiaMainActivity;

/**
 * 本地服务  主要用于显示通知栏
 * 
 */
public class AppService extends Service {

	private static final String TAG = AppService.class.getSimpleName();

	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ObveLiaMainActivity.class), 0);
		// Foreground mode requires a notification; Android rejects an id of 0, so NOTIFY_ID is 1.
		startForeground(NOTIFY_ID, notification);
		Logging.d(TAG, "Service onCreate"); //$NON-NLS-1$
	}
}
