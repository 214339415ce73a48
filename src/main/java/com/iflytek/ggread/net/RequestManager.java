/*
 * Builds and sends one asynchronous HTTP request with OkHttp and hands a typed result to an
 * ActionCallback. The setters collect the url, method, params, headers, a parser class, an
 * optional node and a signature flag. enqueue() turns them into a Request through buildRequest(),
 * which merges the shared headers from initHeader() and appends sorted, URL-encoded params to the
 * url. validateData() checks the reply's "status" against "1000" before "data" (or data[node]) is
 * parsed by the chosen parser or by Gson. Callbacks are posted through
 * Dispatch.postDelayedByUIThread with zero delay, and failing hosts or non-JSON replies rotate the
 * server address through IflytekConfigs.doMainName.
 */
package com.iflytek.ggread.net;

import com.google.gson.Gson;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent builder for one OkHttp request. Call url() before headers, and get() or post()
 * before enqueue(). The instance mutates its own url and params when the request is built.
 */
public class RequestManager {
	private static final String TAG = "RequestManager";
	/**
	 * Marks success in the reply's "status" field; it is also reused as the code of the
	 * missing-node failure.
	 */
	private static final String SUCCESS = "1000";
	/**
	 * Seconds, applied to both the connect and read timeouts of the client each enqueue() creates.
	 */
	private static final int TIME_OUT = 30;
	private String url;
	private String method;
	/**
	 * For POST these become the form body and are then cleared, so only the signing fields reach
	 * the query string; for GET all of them go into the query string.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * initHeader() writes into this map at build time, so its keys override same-named headers a
	 * caller added.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	private static final String GET = "GET";
	private static final String POST = "POST";

	private AbstractParser parser;
	/**
	 * When true, buildRequest() adds appid, nonce, signtype, timestamp and an MD5 sign to the
	 * query params.
	 */
	private boolean signature;
	private String node;

	private RequestManager() {
	}

	public static RequestManager newInstance() {
		return new RequestManager();
	}

	public RequestManager get() {
		this.method = GET;
		return this;
	}

	public RequestManager post() {
		this.method = POST;
		return this;
	}

	public RequestManager url(String url) {
		if (url == null || url.length() == 0 || !url.startsWith("http")) {
			throw new IllegalArgumentException("url is invalid, url must start with http");
		}
		this.url = url;
		return this;
	}

	/**
	 * Unlike params(), this needs no url() first; after params(map) it writes into the caller's
	 * map.
	 */
	public RequestManager addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestManager params(Map<String, String> params) {
		if (url == null) {
			throw new IllegalStateException("invoke url() method first");
		}
		this.params = params;
		return this;
	}

	public RequestManager addHeaders(String key, String value) {
		if (url == null) {
			throw new IllegalStateException("invoke url() method first");
		}
		headers.put(key, value);
		return this;
	}

	public RequestManager headers(Map<String, String> headers) {
		if (url == null) {
			throw new IllegalStateException("invoke url() method first");
		}
		this.headers = headers;
		return this;
	}

	/** Parses data[node] of the reply instead of the whole data object. */
	public RequestManager node(String node) {
		this.node = node;
		return this;
	}

	public RequestManager signature(boolean signature) {
		this.signature = signature;
		return this;
	}

	public <T extends AbstractParser> RequestManager parser(Class<T> parserClz) {
		try {
			// Uses the no-argument constructor; on failure the exception is only printed and
			// parser keeps its old value, so a null parser falls back to Gson.
			this.parser = parserClz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public <T> void enqueue(final ActionCallback<T> callback) {
		Logging.d(TAG, "[" + method + " REQUEST]   URL:" + url);
		for (String key : params.keySet()) {
			Logging.d(TAG, "[params] " + key + "=" + params.get(key));
		}
		// Built before onStart(), so anything buildRequest() throws surfaces in the calling thread
		// before any callback fires.
		Request request = buildRequest();

		if (callback != null) {
			callback.onStart();
		}
		// A fresh client per call, with retry on connection failure enabled.
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setRetryOnConnectionFailure(true);
		okHttpClient.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);

		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				if (callback != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							try {
								// switch to the next server domain when the host can't be reached
								if (e instanceof UnknownHostException || e instanceof NoRouteToHostException) {
									// The index is used and then incremented, modulo the array
									// length; with three domains, successive failures pick 0, 1,
									// 2, 0 and so on.
									VersionInfo.setSeverAddress(IflytekConfigs.doMainName[IflytekConfigs.doMainIndex++
											% IflytekConfigs.doMainName.length], GuGuApp.getContext());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// onFinish() follows onFailure() in the same runnable, so this path
							// also ends with both callbacks in order.
							IflyException exception = getException(e);
							Logging.d(TAG, exception.toString());
							callback.onFailure(exception);
							callback.onFinish();
						}
					}, 0);
				}
				Logging.d(TAG, "[REQUEST ERROR]   URL:" + url);
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				try {
					// Runs on OkHttp's background thread, and so does onRawResponse() below; only
					// the later callbacks are posted.
					final String data = response.body().string();
					Logging.d(TAG, "[REQUEST SUCCESS] URL:" + url + " DATA:" + data);
					if (callback == null) {
						return;
					}
					callback.onRawResponse(data);
					// A non-2xx reply skips validation and reports the HTTP code as the error
					// code; for example, 404 becomes IflyException("404", ...).
					if (response.isSuccessful()) {
						// On false, validateData() has already posted onFailure(), so only the
						// onFinish() below follows.
						if (validateData(callback, data)) {
							JSONObject dataObj = new JSONObject(data).optJSONObject("data");
							if (dataObj != null) {
								final T bean;
								if (node != null && !dataObj.has(node)) {
									// The server answered but holds no such item: a failure under
									// its own status, e.g. no recorded audio at an offset.
									throw new IflyException(SUCCESS, new JSONObject(data).optString("message"));
								}
								// String.valueOf turns a nested object or array into its JSON
								// text, and a JSON null into "null".
								String dataJson = node == null ? dataObj.toString() : String.valueOf(dataObj.opt(node));
								if (parser != null) {
									// Parsing runs on the background thread; parser or Gson errors
									// fall into the catch below and become onFailure().
									bean = handleByParser(callback, dataJson);
								} else {
									bean = handleByDefault(callback, dataJson);
								}
								Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
									@Override
									public void run() {
										callback.onResponse(bean);
									}
								}, 0);

							} else {
								// A reply with no data, such as feedback's, reaches the callback on
								// the UI thread like any other.
								Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
									@Override
									public void run() {
										callback.onResponse(null);
									}
								}, 0);
							}
						}
					} else {
						Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
							@Override
							public void run() {
								IflyException exception = new IflyException(String.valueOf(response.code()),
										IflyApplication.getApp().getString(R.string.response_err, response.code()));
								Logging.d(TAG, exception.toString());
								callback.onFailure(exception);
							}
						}, 0);
					}
				} catch (final Exception e) {
					// getException passes an IflyException through unchanged, so the missing-node
					// case keeps code "1000" and the server's message.
					e.printStackTrace();
					if (callback != null) {
						Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
							@Override
							public void run() {
								IflyException exception = getException(e);
								Logging.d(TAG, exception.toString());
								callback.onFailure(exception);
							}
						}, 0);
					}
				}
				// Posted after every result runnable, so on the UI queue onFinish() runs after
				// onResponse() or onFailure().
				if (callback != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							callback.onFinish();
						}
					}, 0);
				}
			}
		});
	}

	/**
	 * 验证status data 有效性
	 */
	private <T> boolean validateData(final ActionCallback<T> callback, final String data) {
		// Returns false after posting onFailure() itself, so callers must not report the error
		// again.
		boolean isValidate = true;
		try {
			final JSONObject json = new JSONObject(data);
			final String status = json.optString("status");
			final String message = json.optString("message");
			// A missing "status" reads as "" through optString and also fails here.
			if (!SUCCESS.equals(status)) {
				isValidate = false;
				Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
					@Override
					public void run() {
						IflyException exception = new IflyException(status, message);
						Logging.d(TAG, exception.toString());
						callback.onFailure(exception);
					}
				}, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				@Override
				public void run() {
					// A body that is not JSON is reported as "-2000" and, like an unreachable
					// host, moves on to the next server domain.
					IflyException exception = new IflyException("-2000", IflyApplication.getApp().getString(R.string.response_structure_err));
					Logging.d(TAG, exception.toString());
					callback.onFailure(exception);
					try {
						VersionInfo.setSeverAddress(IflytekConfigs.doMainName[IflytekConfigs.doMainIndex++
								% IflytekConfigs.doMainName.length], GuGuApp.getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0);
			isValidate = false;
		}
		return isValidate;
	}

	private <T> T handleByParser(final ActionCallback<T> callback, String dataJson) throws Exception {
		// isListType() chooses between parseList() and parse(); the result is cast unchecked to
		// the callback's type.
		if (callback.isListType()) {
			return (T) (parser.parseList(dataJson));
		} else {
			return (T) (parser.parse(dataJson));
		}
	}

	private <T> T handleByDefault(ActionCallback<T> callback, String dataJson) throws Exception {
		// callback.getType() supplies the full generic type, so parameterized targets such as
		// lists deserialize correctly.
		return new Gson().fromJson(dataJson, callback.getType());
	}

	private Request buildRequest() {
		Request.Builder builder = new Request.Builder();
		switch (method) {
			case GET:
				break;
			case POST:
				String TEXT = "application/x-www-form-urlencoded";
				final MediaType MEDIA_TYPE_TEXT = MediaType.parse(TEXT);
				final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_TEXT, mapToString(params));
				builder.post(requestBody);
				// Clearing keeps the form fields out of the query string; if the map came from
				// params(), the caller's map is emptied too.
				params.clear();
				break;
		}
		//设置头信息
		initHeader(headers);
		for (String key : headers.keySet()) {
			String value = headers.get(key);
			// Null header values are sent as empty strings.
			if (value == null) {
				value = "";
			}
			builder.addHeader(key, value);
		}
		//拼接请求URL
		String sParams;
		if (signature) {
			// A 32-character hex nonce, made from a random UUID with its dashes removed.
			final String nonce = UUID.randomUUID().toString().replace("-", "");
			final String timestamp = String.valueOf(System.currentTimeMillis());
			Map<String, String> signParams = new HashMap<>();
			signParams.put("appid", "your_app_id");
			signParams.put("nonce", nonce);
			signParams.put("signtype", "MD5");
			signParams.put("timestamp", timestamp);
			// The sign covers only the four signing fields, not the request's own params.
			final String sign = getSign(signParams);
			params.put("appid", "your_app_id");
			params.put("nonce", nonce);
			params.put("signtype", "MD5");
			params.put("timestamp", timestamp);
			params.put("sign", sign);
			sParams = mapToString(params);
		} else {
			sParams = mapToString(params);
		}
		if (!url.contains("?")) {
			url += "?";
		}
		if (!url.endsWith("?")) {
			url += "&";
		}
		url += sParams;
		builder.url(url);
		return builder.build();
	}

	/**
	 * 设置header头信息
	 */
	public static void initHeader(Map<String, String> headers) {
		// Static and public, so other requests can share the same header set; every put overwrites
		// an existing key.
		headers.put("Client-Agent", VersionInfo.PLUGIN_CLIENT_AGENT);

		headers.put("packageName", IflyHelper.getPackageName());

		if (SystemInfo.pluginChannelID != null) {
			headers.put("X-Channel-Code", SystemInfo.pluginChannelID);
		}

		if (SystemInfo.pluginToken != null) {
			headers.put("Token", SystemInfo.pluginToken);
		}

		if ( SystemInfo.currentCid != null && SystemInfo.currentCid.length() > 0) {
			headers.put("cid", SystemInfo.currentCid);
		}

		if (SystemInfo.schemeId != null && SystemInfo.schemeId.length() > 0) {
			headers.put("schemeId", SystemInfo.schemeId);
		}

		if (SystemInfo.readingConfigs != null) {
			if (SystemInfo.readingConfigs.nd == 1) {
				headers.put("nd", "1");
			}
		}

		String userAccount = IflySetting.getInstance().getString("userAccount");
		String loginType = "0";
		if (SystemInfo.loginType == 1) {
			loginType = "1";
		}
		// A default Userid that either branch below replaces whenever SystemInfo.pluginUserlID is
		// non-null.
		headers.put("Userid", "420618");//兜底

		// UserType is added only when both pluginUserType and userAccount are non-null.
		if (null != SystemInfo.pluginUserType && null != SystemInfo.userAccount) {
			if (SystemInfo.pluginUserlID != null) {
				headers.put("Userid", SystemInfo.pluginUserlID);
			}
			headers.put("UserType", SystemInfo.pluginUserType);
		} else if (SystemInfo.pluginUserlID != null) {
			headers.put("Userid", SystemInfo.pluginUserlID);
		}

		headers.put("Logintype", loginType);
		// Taken from IflySetting, not from SystemInfo.userAccount.
		headers.put("UserAccount", userAccount);
		headers.put("SupportFeeType", String.valueOf(SystemInfo.pluginSupportFeeType));

		if (SystemInfo.imei != null) {
			headers.put("imei", SystemInfo.imei);
		}

		if (SystemInfo.imsi != null) {
			headers.put("imsi", SystemInfo.imsi);
		}

		if (SystemInfo.phoneInfo != null) {
			// For example, "Maker/Model/Release/SDK/1080*1920": the build fields joined by
			// slashes, then the screen size.
			String deviceAgent = SystemInfo.phoneInfo.buildManufacturer + "/" + SystemInfo.phoneInfo.buildModel + "/" + SystemInfo.phoneInfo.buildVersionRelease + "/" + SystemInfo.phoneInfo.buildVersionSDK + "/" + ConstantConfigs.nScreenWidth + "*" + ConstantConfigs.nScreenHeight;
			headers.put("DeviceAgent", deviceAgent);
		}

		String networkType = "none";
		// Any network type other than the three listed is sent as "none".
		switch (SystemInfo.networkType) {
			case NETWORK_TYPE_CMWAP:
				networkType = "cmwap";
				break;
			case NETWORK_TYPE_CMNET:
				networkType = "cmnet";
				break;
			case NETWORK_TYPE_WIFI:
				networkType = "wifi";
				break;
			default:
				networkType = "none";
				break;
		}

		headers.put("NetworkType", networkType);

		if (SystemInfo.pluginPackageID != null) {
			headers.put("packageID", SystemInfo.pluginPackageID);
		}
	}

	/**
	 * map转json
	 */
	private String mapToJsonString(Map<String, String> map) {
		return new Gson().toJson(map);
	}

	/**
	 * map转排序的字符串
	 */
	private String mapToString(Map<String, String> map) {
		// Keys are sorted lexicographically and values URL-encoded as UTF-8, so {b:"x y", a:"1"}
		// gives "a=1&b=x+y", and an empty map gives "".
		StringBuilder str = new StringBuilder();
		List<String> paramNameList = new ArrayList<String>();
		for (String paramName : map.keySet()) {
			paramNameList.add(paramName);
		}
		Collections.sort(paramNameList);
		for (String key : paramNameList) {
			try {
				String value = URLEncoder.encode(map.get(key), "utf-8");
				str.append(key).append("=").append(value).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Drops the trailing "&" left by the last pair.
		if (str.toString().endsWith("&")) {
			str.deleteCharAt(str.length() - 1);
		}
		return str.toString();
	}

	public String getSign(Map<String, String> signParams) {
		// The appkey is appended after sorting, so it always comes last, and the MD5 hex is then
		// lowercased.
		String signParamsStr = mapToString(signParams);
		signParamsStr += "&appkey=" + "your_app_key";
		return MD5Util.getMD5(signParamsStr).toLowerCase();
	}

	public static IflyException getException(Exception e) {
		e.printStackTrace();
		// UnknownHostException is not a SocketException and maps to "-9999", while
		// NoRouteToHostException extends SocketException and maps to "-1001".
		if (e instanceof IflyException) {
			return (IflyException) e;
		}
		IflyException exception;
		if (e instanceof SocketTimeoutException) {
			exception = new IflyException("-1000", GuGuApp.getApp().getString(R.string.timeout));
		} else if (e instanceof SocketException) {
			exception = new IflyException("-1001", GuGuApp.getApp().getString(R.string.socket_exception));
		} else {
			exception = new IflyException("-9999", GuGuApp.getApp().getString(R.string.err_unknown));
		}
		return exception;
	}
}
