/*
 * Static helpers that check connectivity, classify the current connection as none, cmwap, cmnet or
 * Wi-Fi, and fetch a URL's body as a string. The three connectivity methods share one cached
 * ConnectivityManager, obtained from whichever context is passed first. isNetworkAvailable also
 * stores the first connected NetworkInfo in netInfo.
 */
package com.iflytek.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Network {
	private static String httpProxyServer = null;
	private static int httpProxyPort = 80;

	private static ConnectivityManager cgr = null;
	private static NetworkInfo netInfo = null;

	private static boolean catchLog = false;

	@SuppressWarnings("unused")
	private Context context = null;

	private BroadcastReceiver mReceiver = null;
	private static long startTime = 0;

	public enum NetworkType {
		NetworkType_NONE,
		/**
		 * 中国移动cmwap
		 */
		NetworkType_CMWAP, NetworkType_CMNET, NetworkType_WIFI,
	}

	public static boolean isNetworkAvailable(Context context) {
		// Obtained once; later calls reuse it and ignore their own context here.
		if (cgr == null) {
			cgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cgr == null)
				return false;
		}

		NetworkInfo[] networkInfo = cgr.getAllNetworkInfo();

		if (networkInfo != null && networkInfo.length > 0) {
			// A connected network of any type counts, and the loop stops at the first one found.
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					netInfo = networkInfo[i];
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isWifiEnabled(Context context) {
		if (cgr == null) {
			cgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		boolean retValue = false;
		if (cgr != null) {

			// Only an active network of type Wi-Fi gives true.
			if (cgr.getActiveNetworkInfo() != null && cgr
					.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
				retValue = true;
			}
		}

		return retValue;
	}

	public static NetworkType getNetworkType(Context context) {
		int netType = -1;

		if (cgr == null) {
			cgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		if (cgr != null) {
			NetworkInfo mobileInfo = cgr.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo
					.getState() : null;
			NetworkInfo.State wifi = cgr.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			// Mobile is checked before Wi-Fi, so a connected or connecting mobile network wins
			// even when Wi-Fi is also up.
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {

				NetworkInfo netWrokInfo = cgr.getActiveNetworkInfo();
				// If the active network's extra info is exactly "cmwap", or no active network is
				// reported, the type is CMWAP (1). Otherwise, including a null extra info, it is
				// CMNET (2). Example: active extra info "cmnet" gives 2.
				if (netWrokInfo != null
						&& (netWrokInfo.getExtraInfo() == null || !netWrokInfo
								.getExtraInfo().equals("cmwap"))) {
					netType = 2;
				} else {
					netType = 1;
				}

			} else if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				netType = 3;
			}
		}

		// -1 means neither mobile nor Wi-Fi is connected or connecting, or that no
		// ConnectivityManager was available.
		if (netType == -1) {
			return NetworkType.NetworkType_NONE;
		} else if (netType == 1) {
			return NetworkType.NetworkType_CMWAP;
		} else if (netType == 2) {
			return NetworkType.NetworkType_CMNET;
		} else if (netType == 3) {
			return NetworkType.NetworkType_WIFI;
		}
		return NetworkType.NetworkType_NONE;
	}

	public static String readHttpResponse(String httpUrl,
			Map<String, String> headMap) {
		String result = "";
		// A malformed URL makes the HttpGet constructor throw before the try block, so that
		// exception reaches the caller.
		HttpGet httpGet = new HttpGet(httpUrl);
		if (headMap != null) {
			Set<String> setHead = headMap.keySet();
			Iterator<String> iteratorHead = setHead.iterator();
			while (iteratorHead.hasNext()) {
				String headName = iteratorHead.next();
				String headValue = headMap.get(headName);
				// setHeader replaces any earlier header of the same name, so each map entry yields
				// exactly one header.
				httpGet.setHeader(headName, headValue);
			}
		}

		HttpClient client = new DefaultHttpClient();
		BufferedReader reader = null;
		// On IOException or IllegalStateException the body read so far, possibly empty, is
		// returned.
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";

			// readLine drops line terminators, so a multi-line body is joined with no separators.
			// The reader uses the platform default charset.
			while ((line = reader.readLine()) != null) {
				result = result + line;
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			// Each call creates its own client, so shutting down its connection manager here
			// releases that call's connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
