/*
 * Holds process-wide static addresses and client settings that other classes read directly.
 * setSeverAddress derives every portal URL from one base, so they change together and stay in
 * step. Fields it does not set stay null until some code assigns them.
 * ServerInterface.getRequestUrl joins PLUGIN_SERVER_URL or CMCC_SERVER_URL with a path, so the
 * matching field has to be set before any request is built.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.ggread.R;

/**
 * The server addresses and client constants. One base address, from the server-address
 * resources or the online domain list, moves the whole portal family.
 */
public class VersionInfo {
	public static String PLUGIN_SERVER_ADDRESS = null;
	public static String PLUGIN_SERVER_URL = null;
	public static String PLUGIN_ROUTE_URL = null;
	public static String PLUGIN_CLIENT_VERSION = null;
	public static String PLUGIN_CLIENT_AGENT = null;
	public static String PLUGIN_LOGIN_URL = null;
	public static String PLUGIN_PAY_RECORD_URL = null;
	public static String PLUGIN_PURCHASE_RECORD_URL = null;
	public static String PLUGIN_COMMENT_URL = null;
	public static String PLUGIN_COMMENT_CHAPTERNAME = null;
	public static String PLUGIN_PUSH_SERVER_ADDRESS = null;
	public static int PLUGIN_PUSH_SERVER_PORT = 0;

	public static String MIGU_SERVER = null;
	public static String LIXI_SERVER = null;
	public static String TOKEN = null;

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String CHANNEL = "YOUR_CHANNEL_ID";
	public static final String API_KEY = "YOUR_APP_KEY";
	public static final String API_SEC = "YOUR_APP_SECRET";
	public static final String EK = "YOUR_ENCRYPTION_KEY";

	public static String API_VERSION = null;
	public static String CLIENT_AGENT = null;
	public static String CLIENT_PASSWORD = null;
	/**
	 * setSeverAddress does not change this field. For kind 1 requests, getRequestUrl puts it
	 * directly in front of the path with no slash between them.
	 */
	public static String CMCC_SERVER_URL = null;
	public static String CLIENT_VERSION = null;

	/** Points the portal URLs at a base address such as "http://host[:port]". */
	public static void setSeverAddress(String base, Context context) {
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		PLUGIN_SERVER_ADDRESS = base;
		PLUGIN_SERVER_URL = base + "/";
		// The route URL comes from a format string resource that takes the base as its argument,
		// so the resource sets its shape.
		PLUGIN_ROUTE_URL = context.getString(R.string.pluginRouteUrl, base);
		PLUGIN_LOGIN_URL = PLUGIN_SERVER_URL + "template/user/login.vhtml";
		PLUGIN_PAY_RECORD_URL = PLUGIN_SERVER_URL + "template/user/payrecord.vhtml";
		PLUGIN_PURCHASE_RECORD_URL = PLUGIN_SERVER_URL + "template/user/purchaserecord.vhtml";
		// Ends with the query key, so a caller appends the chapter name right after it.
		PLUGIN_COMMENT_URL = PLUGIN_SERVER_URL + "template/book/comment.vhtml?chapterName=";
		MIGU_SERVER = base + "/migu";
		LIXI_SERVER = base + "/lixi/wappay";
	}
}
