/*
 * Builds one HTTP request against a JSON API and delivers the decoded result to an ActionCallback.
 * A caller chains newInstance, get or post, and url, then optional params, headers, signature and
 * parser calls, and finally enqueue; url must come before any params or headers call. enqueue
 * turns the collected state into an OkHttp request through buildRequest, which adds headers from
 * SystemInfo, optional MD5 signing fields and the query string, and runs the request
 * asynchronously. A response must carry status "1000", and its "data" object is decoded by the
 * chosen parser or by Gson. Network and structure errors become IflyException codes and can switch
 * the server address among IflytekConfigs.doMainName.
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
 * Each instance holds the state of one request; buildRequest rewrites the url and params fields in
 * place while building.
 */
public class RequestManagerMiguImpl {
    private static final String TAG = "RequestManager";
    private static final String GET = "GET";
    private static final String POST = "POST";
    /**
     * The response's "status" field must equal this value, compared as a string, for validateData
     * to accept the body.
     */
    private static final String SUCCESS = "1000";
    /**
     * Seconds, used for both the connect timeout and the read timeout of each call.
     */
    private static final int TIME_OUT = 30;

    private String url;
    /**
     * Query or form parameters; on POST they move into the body and the map is cleared, then
     * signing fields may be added.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Caller headers; initHeader later writes its defaults into this same map.
     */
    private Map<String, String> headers = new HashMap<>();
    private boolean signature;
    private String method;
    private AbstractParser parser;

    /**
     * Private, so instances only come from newInstance.
     */
    private RequestManagerMiguImpl() {
    }

    public static RequestManagerMiguImpl newInstance() {
        return new RequestManagerMiguImpl();
    }

    /**
     * One of get or post must be called before enqueue: buildRequest switches on method, and a
     * switch on a null String throws NullPointerException.
     */
    public RequestManagerMiguImpl get() {
        this.method = GET;
        return this;
    }

    public RequestManagerMiguImpl post() {
        this.method = POST;
        return this;
    }

    /**
     * Only the "http" prefix is checked, so "https" URLs pass too; null or empty input throws.
     */
    public RequestManagerMiguImpl url(String url) {
        if (url == null || url.length() == 0 || !url.startsWith("http")) {
            throw new IllegalArgumentException("url is invalid, url must start with http");
        }
        this.url = url;
        return this;
    }

    /**
     * Requires url() first; a repeated name replaces the earlier value because params is a
     * HashMap.
     */
    public RequestManagerMiguImpl addParams(String name, String value) {
        if (this.url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        this.params.put(name, value);
        return this;
    }

    /**
     * Stores the caller's map itself, not a copy, so buildRequest's clear on POST and its signing
     * puts change that map.
     */
    public RequestManagerMiguImpl params(Map<String, String> params) {
        if (this.url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        this.params = params;
        return this;
    }

    public RequestManagerMiguImpl addHeaders(String name, String value) {
        if (this.url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        this.headers.put(name, value);
        return this;
    }

    /**
     * Like params, the map is kept as given, and initHeader adds its default headers into it.
     */
    public RequestManagerMiguImpl headers(Map<String, String> headers) {
        if (this.url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        this.headers = headers;
        return this;
    }

    /**
     * When true, buildRequest adds appid, nonce, signtype, timestamp and sign to the query string.
     */
    public RequestManagerMiguImpl signature(boolean v) {
        this.signature = v;
        return this;
    }

    /**
     * The parser is created by reflection through a no-argument constructor; if that throws, the
     * error is only printed and parser keeps its value, so a fresh instance falls back to Gson
     * decoding.
     */
    public <T extends AbstractParser> RequestManagerMiguImpl parser(Class<T> clz) {
        try {
            this.parser = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * onStart runs on the calling thread before the call is queued. All later callbacks except
     * onRawResponse are posted to the UI thread.
     */
    public <T> void enqueue(final ActionCallback<T> callback) {
        // The URL logged here has no parameters yet; buildRequest appends them to the url field,
        // so the later success and error logs show the full URL.
        Logging.d(TAG, "[" + method + " REQUEST]   URL:" + url);
        for (String key : params.keySet()) {
            Logging.d(TAG, "[params] " + key + "=" + params.get(key));
        }
        Request request = buildRequest();
        if (callback != null) {
            callback.onStart();
        }
        // A new client is created for each call.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.setRetryOnConnectionFailure(true);// 错误重连
        client.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // Runs on an OkHttp thread; callbacks go through the UI post below, while the
                // error log at the end runs even when callback is null.
                e.printStackTrace();
                if (callback != null) {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Host lookup or routing failures move to the next configured domain:
                            // the current doMainIndex picks the address and is then incremented.
                            // With index 3 and three domains, 3 % 3 selects doMainName[0] and the
                            // index becomes 4. An error while switching is printed, and the
                            // failure is still delivered.
                            try {
                                //更新Server
                                if (e instanceof UnknownHostException
                                        || e instanceof NoRouteToHostException) {//未知地址
                                    int currentServerIndex = IflytekConfigs.doMainIndex ++;
                                    VersionInfo.setSeverAddress(IflytekConfigs.doMainName[currentServerIndex % IflytekConfigs.doMainName.length], GuGuApp.getContext());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // NoRouteToHostException is a SocketException and ends as "-1001",
                            // while UnknownHostException is not and ends as "-9999"; onFinish
                            // follows onFailure in this same runnable.
                            IflyException ex = getException(e);
                            Logging.d(TAG, ex.toString());
                            callback.onFailure(ex);
                            callback.onFinish();
                        }
                    }, 0l);
                }
                Logging.d(TAG, "[REQUEST ERROR]   URL:" + url);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Reads the whole body and decodes it on the OkHttp thread; only the final
                // callbacks are posted to the UI thread.
                try {
                    String data = response.body().string();
                    Logging.d(TAG, "[REQUEST SUCCESS] URL:" + url + " DATA:" + data);
                    if (callback == null) {
                        return;
                    }
                    // onRawResponse runs on the OkHttp thread with the unvalidated body, before
                    // the HTTP status is checked.
                    callback.onRawResponse(data);
                    if (response.isSuccessful()) {
                        // validateData posts its own failure when status is not "1000" or the body
                        // is not JSON, so on that path this method then posts only onFinish.
                        if (validateData(callback, data)) {
                            // Only a "data" value that is a JSON object is decoded; a missing key,
                            // an array or a primitive takes the null branch.
                            JSONObject dataJSONObject = new JSONObject(data).optJSONObject("data");
                            if (dataJSONObject != null) {
                                data = dataJSONObject.toString();
                                final T o;
                                // A parser set through parser() takes precedence over Gson with
                                // callback.getType().
                                if (parser != null) {
                                    o = handleByParser(callback, data);
                                } else {
                                    o = handleByDefault(callback, data);
                                }
                                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(o);
                                    }
                                }, 0l);
                            } else {
                                // A success with no "data" object delivers null, posted to the
                                // UI thread like the other results.
                                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(null);
                                    }
                                }, 0l);
                            }
                        }
                    } else {
                        // A non-2xx HTTP status fails with the code as a string, for example
                        // "404", and the body is not validated.
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                IflyException e = new IflyException(String.valueOf(response.code()),
                                        IflyApplication.getApp().getString(R.string.response_err, response.code()));
                                Logging.d(TAG, e.toString());
                                callback.onFailure(e);
                            }
                        }, 0l);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                IflyException ex = getException(e);
                                Logging.d(TAG, ex.toString());
                                callback.onFailure(ex);
                            }
                        }, 0l);
                    }
                }
                // onFinish is posted on every path that has a callback, after any result or
                // failure post this method made.
                if (callback != null) {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    }, 0l);
                }
            }
        });
    }

    /**
     * Returns true only for a JSON body whose "status" string equals "1000"; a missing status
     * reads as "" and fails with code "" and the body's message. Failures are posted to the UI
     * thread here, and the caller only gets the boolean.
     */
    private boolean validateData(final ActionCallback callback, String data) {
        boolean result = true;
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String code = jsonObject.optString("status");
            final String message = jsonObject.optString("message");
            if (!SUCCESS.equals(code)) {
                result = false;
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IflyException e = new IflyException(code, message);
                        Logging.d(TAG, e.toString());
                        callback.onFailure(e);
                    }
                }, 0l);
            }
        } catch (JSONException e) {
            // A body that is not a JSON object fails with code "-2000" and also switches to the
            // next server domain, the same way a host lookup failure does.
            e.printStackTrace();
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    IflyException e = new IflyException("-2000",
                            IflyApplication.getApp().getString(R.string.response_structure_err));
                    Logging.d(TAG, e.toString());
                    callback.onFailure(e);
                    try {
                        //更新Server
                        int currentServerIndex = IflytekConfigs.doMainIndex ++;
                        VersionInfo.setSeverAddress(IflytekConfigs.doMainName[currentServerIndex % IflytekConfigs.doMainName.length], GuGuApp.getContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 0l);
            result = false;
        }
        return result;
    }

    /**
     * isListType chooses parseList or parse; the cast to T is unchecked, so a parser returning
     * another type is not caught here.
     */
    private <T> T handleByParser(ActionCallback<T> callback, String data) throws Exception {
        return callback.isListType() ? (T) parser.parseList(data) : (T) parser.parse(data);
    }

    /**
     * Gson decodes into the type reported by callback.getType(); a syntax error throws and reaches
     * the catch in onResponse.
     */
    private <T> T handleByDefault(ActionCallback<T> callback, String data) throws Exception {
        return new Gson().fromJson(data, callback.getType());
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        switch (method) {
            // For POST the params go into a form-urlencoded body and the map is cleared, so they
            // are not also appended to the query; GET keeps them for the query string and adds no
            // body.
            case POST:
                MediaType TEXT = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(TEXT, mapToString(params));
                builder.post(body);
                params.clear();
                break;
        }
        // initHeader runs after caller headers are stored, so its defaults replace caller values
        // under the same keys, such as Token when a plugin token exists.
        initHeader();
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            // A null value is sent as an empty header instead of being passed to addHeader.
            if (value == null) {
                value = "";
            }
            builder.addHeader(key, value);
        }
        String paramsStr;
        // The signing fields join the remaining params; on POST params was cleared above, so the
        // query carries only appid, nonce, signtype, timestamp and sign, and the body keeps the
        // request fields.
        if (signature) {
            // nonce is a random UUID without hyphens, 32 hex characters; timestamp is in epoch
            // milliseconds.
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis());

            Map<String, String> signParams = new HashMap<>();
            signParams.put("appid", "develop");
            signParams.put("nonce", nonce);
            signParams.put("signtype", "MD5");
            signParams.put("timestamp", timestamp);
            String sign = getSign(signParams);

            params.put("appid", "develop");
            params.put("nonce", nonce);
            params.put("signtype", "MD5");
            params.put("timestamp", timestamp);
            params.put("sign", sign);
            paramsStr = mapToString(params);
        } else {
            paramsStr = mapToString(params);
        }
        if (!url.contains("?")) {
            url += "?";
        }
        if (!url.endsWith("?")) {
            url += "&";
        }
        url += paramsStr;
        builder.url(url);
        return builder.build();
    }

    /**
     * Writes device, user and network headers from SystemInfo and stored settings. Channel code
     * and token need only be non-null, while cid and schemeId must also be non-empty.
     */
    private void initHeader() {

        headers.put("Client-Agent", VersionInfo.PLUGIN_CLIENT_AGENT);
        headers.put("packageName", IflyHelper.getPackageName());
        if (SystemInfo.pluginChannelID != null) {
            headers.put("X-Channel-Code", SystemInfo.pluginChannelID);
        }
        if (SystemInfo.pluginToken != null) {
            headers.put("Token", SystemInfo.pluginToken);
        }
        if (SystemInfo.currentCid != null && SystemInfo.currentCid.length() > 0) {
            headers.put("cid", SystemInfo.currentCid);
        }
        if (SystemInfo.schemeId != null && SystemInfo.schemeId.length() > 0)
            headers.put("schemeId", SystemInfo.schemeId);
        if (SystemInfo.readingConfigs != null) {
            // nd is sent only as "1"; any other value adds no header.
            if (SystemInfo.readingConfigs.nd == 1) {
                headers.put("nd", "1");
            }
        }
        String userAccount = IflySetting.getInstance().getString("userAccount");
        String loginType = "0";
        // Logintype is "1" only when SystemInfo.loginType is 1, otherwise "0".
        if (SystemInfo.loginType == 1) {
            loginType = "1";
        }
        // Userid starts as a fixed fallback; any non-null pluginUserlID replaces it in both
        // branches below, and UserType is sent only when both pluginUserType and
        // SystemInfo.userAccount are non-null.
        headers.put("Userid", "420618");//默认设置一个值
        if (SystemInfo.pluginUserType != null && SystemInfo.userAccount != null) {
            if (SystemInfo.pluginUserlID != null) {
                headers.put("Userid", SystemInfo.pluginUserlID);
            }
            headers.put("UserType", SystemInfo.pluginUserType);
        } else if (SystemInfo.pluginUserlID != null) {
            headers.put("Userid", SystemInfo.pluginUserlID);
        }
        headers.put("Logintype", loginType);
        // The UserAccount value comes from the stored setting, not from the SystemInfo.userAccount
        // checked above.
        headers.put("UserAccount", userAccount);

        headers.put("SupportFeeType", String.valueOf(SystemInfo.pluginSupportFeeType));
        if (SystemInfo.imei != null)
            headers.put("imei", SystemInfo.imei);
        if (SystemInfo.imsi != null)
            headers.put("imsi", SystemInfo.imsi);
        if (SystemInfo.phoneInfo != null) {
            // The format is manufacturer/model/release/SDK/width*height, for example
            // "x/y/9/28/1080*1920".
            String deviceAgent = SystemInfo.phoneInfo.buildManufacturer + "/" +
                    SystemInfo.phoneInfo.buildModel + "/" +
                    SystemInfo.phoneInfo.buildVersionRelease + "/" +
                    SystemInfo.phoneInfo.buildVersionSDK + "/" +
                    ConstantConfigs.nScreenWidth + "*" +
                    ConstantConfigs.nScreenHeight;
            headers.put("DeviceAgent", deviceAgent);
        }
        // Network types other than the three listed are sent as "none".
        String networkType = "none";
        switch (SystemInfo.networkType) {
            case NETWORK_TYPE_CMNET:
                networkType = "cmnet";
                break;
            case NETWORK_TYPE_CMWAP:
                networkType = "cmwap";
                break;
            case NETWORK_TYPE_WIFI:
                networkType = "wifi";
                break;
        }
        headers.put("NetworkType", networkType);
        if (SystemInfo.pluginPackageID != null) {
            headers.put("packageID", SystemInfo.pluginPackageID);
        }
    }

    /**
     * Sorts the keys so the same map always yields the same string, which the signature relies on;
     * values are URL-encoded as UTF-8, and keys are not encoded. For example {b="x y", a="1"}
     * gives "a=1&b=x+y", and an empty map gives "".
     */
    private String mapToString(Map<String, String> map) {
        StringBuilder str = new StringBuilder();

        List<String> paramNameList = new ArrayList<>();
        for (String s : map.keySet()) {
            paramNameList.add(s);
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
        // Drops the separator left after the last pair.
        if (str.toString().endsWith("&")) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    private String mapToJsonString(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    public String getSign(Map<String, String> signParams) {
        // The signature covers only appid, nonce, signtype and timestamp, never the request
        // params. For example it hashes "appid=develop&nonce=<32
        // hex>&signtype=MD5&timestamp=<ms>&appkey=develop" and lowercases the result.
        String signParamsStr = mapToString(signParams) + "&appkey=develop";
        // appkey is appended after the sorted part, so it is always last whatever the other keys
        // are.
        return MD5Util.getMD5(signParamsStr).toLowerCase();
    }

    // 异常处理
    private IflyException getException(Exception exception) {
        // Maps to codes: SocketTimeoutException gives "-1000", other SocketException types such as
        // NoRouteToHostException or ConnectException give "-1001", and everything else gives
        // "-9999". SocketTimeoutException is not a SocketException, so the order of the checks
        // does not change the result.
        IflyException e;
        exception.printStackTrace();
        if (exception instanceof SocketTimeoutException) {
            e = new IflyException("-1000", GuGuApp.getApp().getString(R.string.timeout));
        } else if (exception instanceof SocketException) {
            e = new IflyException("-1001", GuGuApp.getApp().getString(R.string.socket_exception));
        } else {
            e = new IflyException("-9999", GuGuApp.getApp().getString(R.string.err_unknown));
        }
        return e;
    }
}
