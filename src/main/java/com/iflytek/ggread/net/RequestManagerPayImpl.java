/*
 * Builds and sends signed HTTP requests to a pay service through a fluent builder: callers set the
 * method, URL, service, token, parameters and signing mode, then call enqueue with an
 * ActionCallback. buildRequest merges default app parameters into the map. In signature mode it
 * also encrypts them as JSON with 3DES, keyed by an MD5 of a random salt and two secrets, adds an
 * MD5 signature, and appends everything to the URL as a sorted, URL-encoded query string. OkHttp
 * sends the call asynchronously. The response's status field is checked for "200", and its body is
 * decrypted the same way and parsed by a custom parser or by Gson. Parsed results and failures are
 * posted to the UI thread via Dispatch, and host-lookup errors or unparseable responses advance
 * the shared domain index in IflytekConfigs and reset the server address.
 */
package com.iflytek.ggread.net;

import com.google.gson.Gson;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.Des3Utils;
import com.iflytek.util.common.DigestUtils;
import com.iflytek.util.common.UUIDUtils;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.handler.Dispatch;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManagerPayImpl {
    private static final String TAG = "RequestManagerPayImpl";
    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Compared as a string against the response's "status" field in validateData, so a numeric
     * status must serialise exactly as "200".
     */
    private final static String SUCCESS = "200";

    private final String appId = "YOUR_APP_ID";
    private final String appKey = "YOUR_APP_KEY";
    private final String appSec = "YOUR_APP_SECRET";
    /**
     * Read from app resources when the instance is constructed, so newInstance needs GuGuApp to be
     * initialised already.
     */
    private final String platformId = GuGuApp.getApp().getString(R.string.bill_bc_conf_platformId);
    private final String channel = "YOUR_CHANNEL_ID";
    /**
     * Second half of every 3DES key: each key is md5(salt + appSec + EK), both for encrypting
     * requests and for decrypting responses.
     */
    private final String EK = "YOUR_ENCRYPTION_KEY";
    private final String version = "1.0";


    /**
     * Seconds, used for both the connect timeout and the read timeout in enqueue.
     */
    private static final int TIME_OUT = 30;
    private String token;
    private String method;
    private String url;
    private String service;

    /**
     * When true, buildRequest encrypts the parameter map and adds salt, time, version, data,
     * service and a signature token; when false, the parameters go out as plain query fields.
     */
    private boolean signature;

    /**
     * Owned and changed by buildRequest: defaults and signing fields are added, and POST clears
     * it, so each instance is meant to build a single request.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    private AbstractParser parser;

    private RequestManagerPayImpl() {
    }


    public static RequestManagerPayImpl newInstance() {
        return new RequestManagerPayImpl();
    }

    /**
     * set GET method
     */
    public RequestManagerPayImpl get() {
        // Either get() or post() must be called before enqueue, because buildRequest switches on
        // this string and a null method throws there.
        method = GET;
        return this;
    }

    /**
     * set POST method
     */
    public RequestManagerPayImpl post() {
        method = POST;
        return this;
    }

    /**
     * set URL
     */
    public RequestManagerPayImpl url(String url) {
        // Only the "http" prefix is checked, so both http and https URLs pass.
        if (url == null || url.length() == 0 || !url.startsWith("http")) {
            throw new IllegalArgumentException("url is invalid, url must start with http");
        }
        this.url = url;
        return this;
    }

    /**
     * set service
     */
    public RequestManagerPayImpl service(String service) {
        if (service == null || service.length() == 0) {
            throw new IllegalArgumentException("service is invalid, service must not empty");
        }
        this.service = service;
        return this;
    }

    /**
     * set token
     */
    public RequestManagerPayImpl token(String token) {
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException("token is invalid , token must not be empty");
        }
        this.token = token;
        return this;
    }

    /**
     * add single parameter key-value
     */
    public RequestManagerPayImpl addParams(String key, String value) {
        if (url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        params.put(key, value);
        return this;
    }

    /**
     * set URL parameter
     */
    public RequestManagerPayImpl params(Map<String, String> params) {
        if (url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        // The given map is kept rather than copied, so the later puts and clear in buildRequest
        // change the caller's map.
        this.params = params;
        return this;
    }

    /**
     * add single header object
     */
    public RequestManagerPayImpl addHeaders(String key, String value) {
        if (url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        headers.put(key, value);
        return this;
    }

    /**
     * set headers
     */
    public RequestManagerPayImpl headers(Map<String, String> headers) {
        if (url == null) {
            throw new IllegalStateException("invoke url() method first");
        }
        this.headers = headers;
        return this;
    }

    /**
     * set signature mode
     */
    public RequestManagerPayImpl signature(boolean signature) {
        this.signature = signature;
        return this;
    }

    /**
     * set entity json parser instead of Gson parsing
     */
    public <T extends AbstractParser> RequestManagerPayImpl parser(Class<T> clz) {
        try {
            // If the parser class cannot be instantiated, the error is only printed and parser
            // stays null, so the response falls back to Gson parsing.
            parser = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * make request enqueue to request queue
     */
    public <T> void enqueue(final ActionCallback<T> callback) {
        Logging.d(TAG, "[" + method + " REQUEST]   URL:" + url);
        /** printout all of parameters */
        for (String key : params.keySet()) {
            Logging.d(TAG, "[params] " + key + "=" + params.get(key));
        }

        // The request is built, and url and params are changed, before onStart, so the logging
        // above shows the values as they were before signing.
        Request request = buildRequest();
        if (callback != null) {
            callback.onStart();
        }
        // A new client is created for each call, carrying the 30-second connect and read timeouts
        // and retry on connection failure.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.setRetryOnConnectionFailure(true);
        client.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only host-resolution and no-route errors switch the server
                                // domain; timeouts and other IO errors keep the current address.
                                if (e instanceof UnknownHostException ||
                                        e instanceof NoRouteToHostException) {
                                    // switch to the next domain, using the index before it was advanced
                                    int index = IflytekConfigs.doMainIndex++ % IflytekConfigs.doMainName.length;
                                    VersionInfo.setSeverAddress(IflytekConfigs.doMainName[index], GuGuApp.getContext());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Maps the IOException to an app error code; for example, a
                            // SocketTimeoutException becomes code -1000.
                            IflyException e1 = getException(e);
                            Logging.d(TAG, e1.toString());
                            callback.onFailure(e1);
                            callback.onFinish();
                        }
                    }, 0);
                }
                Logging.d(TAG, "[REQUEST ERROR]   URL:" + url);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                try {
                    // The body is read on OkHttp's background thread; the callbacks that follow
                    // are posted to the UI thread, apart from onRawResponse and the null response
                    // below.
                    String data = response.body().string();
                    Logging.d(TAG, "[REQUEST SUCCESS] URL:" + url + " DATA:" + data);
                    if (callback == null)
                        return;

                    callback.onRawResponse(data);
                    if (response.isSuccessful()) {
                        // validateData already reports its own failure to the callback, so a false
                        // result needs no further handling here.
                        if (validateData(callback, data)) {
                            JSONObject json = new JSONObject(data);
                            if (json != null) {
                                json.toString();
                                // Each response carries its own salt, so the decryption key
                                // differs per response, just as the request key depends on the
                                // request's salt.
                                String salt = json.optString("salt");
                                String body = json.optString("body");
                                // body is Base64 of 3DES-ECB data keyed with md5(salt + secret + key)
                                String EK = salt + appSec + RequestManagerPayImpl.this.EK;
                                String finalEK = DigestUtils.md5(EK);
                                String decodeData = new String(Des3Utils.des3DecodeECB(finalEK, DigestUtils.decodeBase64(String.valueOf(body).getBytes("utf-8"))), "utf-8");

                                // A parser set through parser() takes precedence; otherwise Gson
                                // maps the decrypted JSON to callback.getType().
                                final T o;
                                if (parser != null) {
                                    o = handleByParser(callback, decodeData);
                                } else {
                                    o = handleByDefault(callback, decodeData);
                                }
                                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(o);
                                    }
                                }, 0);
                            } else {
                                callback.onResponse(null);
                            }
                        }
                    } else {
                        // A non-2xx HTTP status is reported with its numeric code as the error
                        // code and is never decrypted or parsed.
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                IflyException e = new IflyException(String.valueOf(response.code()), IflyApplication.getApp().getString(R.string.response_err, response.code()));
                                Logging.d(TAG, e.toString());
                                callback.onFailure(e);
                            }
                        }, 0);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                IflyException e1 = getException(e);
                                Logging.d(TAG, e1.toString());
                                callback.onFailure(e1);
                            }
                        }, 0);
                    }
                }
                // onFinish is posted once after every response path, after any onResponse or
                // onFailure runnable was posted.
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
     * check the response status
     */
    private boolean validateData(final ActionCallback callback, String rawData) {
        boolean dataIsOk = true;
        try {
            JSONObject json = new JSONObject(rawData);
            final String code = json.optString("status");
            final String message = json.optString("message");
            if (!SUCCESS.equals(code)) {
                dataIsOk = false;
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        IflyException e = new IflyException(code, message);
                        Logging.d(TAG, e.toString());
                        callback.onFailure(e);
                    }
                }, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    IflyException e = new IflyException("-2000", IflyApplication.getApp().getString(R.string.response_structure_err));
                    Logging.d(TAG, e.toString());
                    callback.onFailure(e);
                    try {
                        // A response that is not JSON is handled like an unreachable host: the
                        // next domain in the list becomes the server address.
                        int index = IflytekConfigs.doMainIndex++ % IflytekConfigs.doMainName.length;
                        VersionInfo.setSeverAddress(IflytekConfigs.doMainName[index], GuGuApp.getContext());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }, 0);
            dataIsOk = false;
        }

        return dataIsOk;
    }

    private <T> T handleByParser(ActionCallback<T> callback, String rawData) throws Exception {
        // The cast is unchecked, so the callback's declared type must match what parseList or
        // parse returns, or a ClassCastException follows at the caller.
        return callback.isListType() ? (T) parser.parseList(rawData) : (T) parser.parse(rawData);
    }

    private <T> T handleByDefault(ActionCallback<T> callback, String rawData) throws Exception {
        return new Gson().fromJson(rawData, callback.getType());
    }

    private Request buildRequest() {
        /** builder request */
        Request.Builder builder = new Request.Builder();
        // With GET nothing happens here, and every parameter goes into the query string. With POST
        // the parameters collected so far become the form body, and the map is then cleared, so
        // only defaults and signing fields follow in the URL.
        switch (method) {
            case POST:
                final MediaType TEXT = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(TEXT, mapToString(params));

                builder.post(body);
                params.clear();
                break;
        }

        buildDefaultParamMap();
        String paramsStr;
        if (signature) {
            // A 6-character salt, new for each request, which makes both the 3DES key and the
            // signature differ on every call.
            String salt = UUIDUtils.sn(6);
            String time = System.currentTimeMillis() + "";
            String version = "1.0";
            // The user token is placed inside the map before encryption, so it travels only inside
            // the encrypted data; the "token" key is overwritten by the signature below.
            if (token != null && token.length() != 0) {
                params.put("token", token);
            }
            String paramJson = JsonUtil.mapToJson(params);
            String EK = salt + appSec + this.EK;
            String finalEK = DigestUtils.md5(EK);
            String data = DigestUtils.encodeBase64(Des3Utils.des3EncodeECB(finalEK, paramJson));
            // The signature is the MD5 of service, millisecond time, the encrypted data, salt,
            // version, appId, appSec and EK joined in this order; the local shadows the token
            // field.
            String token = DigestUtils.md5(this.service + time + data + salt + version + appId + appSec + this.EK);
            params.put("token", token);
            params.put("salt", salt);
            params.put("version", version);
            params.put("data", data);
            params.put("service", service);
            params.put("time", time);
            // The query string carries the plain parameters together with their encrypted copy and
            // the signing fields, all sorted by key.
            paramsStr = mapToString(params);

            Logging.d(TAG, "[ paramsStr  = " + paramsStr + " ]   ");


        } else {
            paramsStr = mapToString(params);
        }

        if(!url.contains("?")){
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
     * transfer parameters to string with sorted
     */
    private String mapToString(Map<String, String> map) {
        StringBuilder str = new StringBuilder();
        List<String> param = new ArrayList<String>();
        for (String k : map.keySet()) {
            param.add(k);
        }
        Collections.sort(param);
        for (String k : param) {
            try {
                String v = URLEncoder.encode(map.get(k), "utf-8");
                str.append(k).append("=").append(v).append("&");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing separator; an empty map yields an empty string.
        if (str.toString().endsWith("&")) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    private String mapToJsonString(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    /**
     * Maps timeouts to -1000 and other SocketExceptions, such as NoRouteToHostException, to -1001.
     * Everything else, including UnknownHostException and parsing errors, maps to -9999.
     */
    private IflyException getException(Exception e) {
        e.printStackTrace();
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

    /**
     * Called after the POST body is built, so these defaults always end up in the query string;
     * imei is added only when SystemInfo has one.
     */
    void buildDefaultParamMap() {
        params.put("appid", appId);
        params.put("channel", channel);
        params.put("ak", appKey);
        params.put("sdk_version", version);
        params.put("platform_id", platformId);
        if (SystemInfo.imei != null) {
            params.put("imei", SystemInfo.imei);
        }
    }

    /**
     * Builds the same encrypted data and signature fields as buildRequest, but takes the time in
     * seconds rather than milliseconds and encrypts the caller's data string directly.
     */
    public Map http(String service, String data) throws Exception {
        Long time = System.currentTimeMillis() / 1000;
        String salt = UUIDUtils.sn(6);
        String version = "1.0";

        String EK  = salt+ appSec+this.EK;
                String finalEK = DigestUtils.md5(EK);


        data =  DigestUtils.encodeBase64(Des3Utils.des3EncodeECB(finalEK, data));


        /***
         * Signature over the request fields.
         */
        String TOKEN = DigestUtils.md5(service + time + data + salt + version + appId + appSec + this.EK);
        System.out.println("TOKEN=" + TOKEN);
        Map map = new HashMap();
        map.put("token", TOKEN);
        map.put("salt", salt);
        map.put("version", version);
        map.put("data", data);
        map.put("service", service);
        map.put("time", time + "");
        map.put("appid", appId);


        return null;
    }

}
