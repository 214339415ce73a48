/*
 * Runs on each broadcast it receives. If Wi-Fi is connected and the first entry of the download
 * switch array is on, it starts the guide APK download. Any exception raised along the way is
 * caught and printed, so the receiver returns normally.
 */
package com.iflytek.ggread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.config.IflytekConfigs;

/**
 * 网络状态监听者
 * 
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getNetworkInfo can return null, for example on a device without Wi-Fi, which is why
			// the null check comes before isConnected.
			NetworkInfo mWifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (IflytekConfigs.downloadSwitch[0] && mWifi != null
					&& mWifi.isConnected()) {
				// wifi已连接

				GuideApkDownloadHelper.downLoad(context, 0, 0, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
