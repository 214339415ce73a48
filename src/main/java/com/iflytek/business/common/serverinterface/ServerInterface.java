package com.iflytek.business.common.serverinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.net.RequestManager;
import com.obvelia.ObveLiaDialogActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A request to the portal (kind 2) or the CMCC server (kind 1), built like RegHelper builds
 * reg.ajax and sent through NetworkHelper. The reply comes back to the delegate on the
 * network thread; a result code of 0 means success.
 */
public class ServerInterface implements NetworkHelper.NewNetworkDelegate {

	public interface ServerInterfaceDelegate {
		void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState,
				int nResultCode, int requestType, byte[] data, int dataLen, String filePath,
				Header[] headers);
	}

	/** The URL that a page request leaves for the screen that shows it. */
	public static String currRequestUrl = null;
	private static String contextUrl = null;
	private static String mainContextUrl = null;

	private final Context context;
	private ServerInterfaceDelegate delegate;
	private NetworkHelper networkHelper;
	private boolean showDialog = false;
	private boolean canCancel = true;
	private Activity dialogActivity;
	private boolean dialogWanted;

	public ServerInterface(Context context, ServerInterfaceDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
		this.networkHelper = new NetworkHelper(context, this);
	}

	public void setDelegate(ServerInterfaceDelegate delegate) {
		this.delegate = delegate;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public static String getRequestUrl(int kind, int type, String path, String param) {
		if (kind == 1) {
			return VersionInfo.CMCC_SERVER_URL + path + (param == null ? "" : param);
		}
		if (path == null) {
			return param;
		}
		return VersionInfo.PLUGIN_SERVER_URL + path + (param == null ? "" : "?" + param);
	}

	/** The portal's headers, as RequestManager sends them, with the page the request comes from. */
	public static void setRequestHeader(Map<String, String> headers, int type, String url, boolean main) {
		RequestManager.initHeader(headers);
		String referer = main ? mainContextUrl : contextUrl;
		if (referer != null) {
			headers.put("Referer", referer);
		}
	}

	public static String getPluginRequestHeaderJsonData(String pageUrl) {
		Map<String, String> headers = new HashMap<String, String>();
		setRequestHeader(headers, 0, pageUrl, false);
		return new JSONObject(headers).toString();
	}

	/** Records the page that later requests come from; main marks the main screen's page. */
	public static void setContextUrlInfo(Context context, String url, boolean main) {
		if (main) {
			mainContextUrl = url;
		} else {
			contextUrl = url;
		}
	}

	public int setNewRequest(int kind, String path, String param, int type, Network.MethodType method,
			boolean cache, boolean cancelPrev, String file, Map<String, String> headers, String body,
			boolean saveRequest) {
		return newRequest(getRequestUrl(kind, type, path, param), type, method, cache, cancelPrev,
				file, headers, body, saveRequest);
	}

	public int newRequest(String url, int type, Network.MethodType method, boolean cache,
			boolean cancelPrev, String file, Map<String, String> headers, String body,
			boolean saveRequest) {
		Map<String, String> allHeaders = new HashMap<String, String>();
		setRequestHeader(allHeaders, type, url, false);
		if (headers != null) {
			allHeaders.putAll(headers);
		}
		if (showDialog) {
			showDialog();
		}
		return networkHelper.request(url, type, method, cache, cancelPrev, file, allHeaders, body,
				saveRequest);
	}

	@Override
	public void onNotify(NetworkHelper helper, NetworkDelegate.NetworkState state, int resultCode,
			int requestType, byte[] data, int dataLen, String filePath, Header[] headers) {
		hideDialog();
		if (delegate != null) {
			int code = state == NetworkDelegate.NetworkState.COMPLETE ? resultCode : -1;
			// The CMCC platform answers its own result code in a header; 7071 asks to sign in again.
			for (int i = 0; headers != null && code == 0 && i < headers.length; i++) {
				if ("result-code".equalsIgnoreCase(headers[i].getName())) {
					code = Integer.parseInt(headers[i].getValue().trim());
				}
			}
			delegate.interfaceNotify(this, state, code, requestType, data, dataLen, filePath, headers);
		}
	}

	private synchronized void showDialog() {
		dialogWanted = true;
		ObveLiaDialogActivity.theServerInterface = this;
		Intent intent = new Intent(context, ObveLiaDialogActivity.class);
		intent.putExtra("showProgress", true);
		intent.putExtra("unCancel", !canCancel);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Called by the waiting dialog once it is made; a reply that came first closes it at once. */
	public synchronized void attachDialog(Activity activity) {
		if (dialogWanted) {
			dialogActivity = activity;
		} else {
			activity.finish();
		}
	}

	public synchronized void hideDialog() {
		dialogWanted = false;
		final Activity activity = dialogActivity;
		dialogActivity = null;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	public void cancelRequest() {
		networkHelper.cancelRequest();
	}

	public void destroy() {
		hideDialog();
		networkHelper.destroy();
	}
}
