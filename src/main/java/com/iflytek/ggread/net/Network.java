/*
 * Runs one HTTP GET or POST at a time per instance on a background thread and reports progress to
 * a NetworkDelegate. startNetworkTask builds a fresh client and cancels any request in flight. It
 * stores the URL, type, method, headers (with Accept and any saved session cookie) and body, then
 * starts a worker that executes the request, streams the body through a 2048-byte buffer, and
 * calls sendMessage once per chunk and once more with COMPLETE, ERROR or CANCELED. sendMessage
 * calls onLoadNetworkData on the worker thread and posts a buffer copy to the main looper for
 * onUpdateState. The client, proxy, cookie, connectivity manager and timing fields are static, so
 * all instances share them.
 */
package com.iflytek.ggread.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.lab.util.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 实现联网功能 在单独的线程中执行请求
 *
 */
public class Network {
    /**
     * Result of getNetworkType; NETWORK_TYPE means neither a mobile nor a Wi-Fi connection was
     * found.
     */
    public enum NetworkType {
        NETWORK_TYPE, // 未接入网络
        NETWORK_TYPE_CMWAP, // cmwap
        NETWORK_TYPE_CMNET, // cmnet
        NETWORK_TYPE_WIFI, // wifi
    }

    /**
     * Only METHOD_GET produces an HttpGet; every other value, null included, is sent as an
     * HttpPost.
     */
    public enum MethodType {
        METHOD_GET, METHOD_POST,
    }

    private static final String TAG = Network.class.getSimpleName();
    /**
     * Size of the reused read buffer; each RECEIVED_DATA callback carries at most this many bytes.
     */
    private static final int NETWORK_BUFFER_LEN = 2048;

    /**
     * Always true, so every request URL, header set, body and response chunk is also written to
     * the LogAndException file.
     */
    private static final boolean CATCH_LOG = true;

    /**
     * Cached on the first getNetworkType call and reused afterwards, so the Context of that first
     * call supplies it.
     */
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo netInfo;
    /**
     * Static and replaced by every startNetworkTask, so it refers to the client built most
     * recently by any instance.
     */
    private static HttpClient httpClient;
    /**
     * Kept for clients built later; getHttpClient applies the proxy whenever this is non-null.
     */
    private static String httpProxyServer;
    private static int httpProxyPort = 80;

    /**
     * Milliseconds to wait for a connection from the connection manager: 5 seconds.
     */
    private static final int connectionManagerTimeOut = 5 * 1000;
    /**
     * Both the connect timeout and the socket read timeout are 8 seconds, in milliseconds.
     */
    private static final int httpConnectionTimeOut = 8 * 1000;
    private static final int httpSocketTimeOut = 8 * 1000;
    /**
     * Holds the "JSESSIONID=..." part of the last matching Set-Cookie header from a 200 or 206
     * response; it is sent as the Cookie header on later requests from any instance.
     */
    private static String cookie;
    /**
     * Set when a worker starts and moved forward after the status line, so each logged useTime
     * counts from the previous reference point; shared by all instances.
     */
    private static long startTime = 0;

    /**
     * Set by cancelRequest and cleared by startNetworkTask; the worker checks it between reads and
     * when choosing CANCELED over COMPLETE or ERROR.
     */
    private boolean httpCanceled = false;
    /**
     * The worker that currently owns this instance; sendMessage and the read loop stop any thread
     * that is no longer this one, so a replaced worker delivers no callbacks. It is volatile so
     * the worker sees the value written by the starting thread.
     */
    private volatile Thread httpThread;

    /**
     * Set by the worker and aborted by cancelRequest; the abort ends a blocked execute or read
     * with an exception.
     */
    private HttpRequestBase httpRequest;
    /**
     * Describes the request in flight; its requestType is passed to every callback, or 0 once this
     * field has been cleared.
     */
    private RequestParams httpRequestParams;
    /**
     * Copy of the last request started with saveRequest true; its header map is the same object as
     * that request's, not a copy.
     */
    private RequestParams savedHttpRequestParams;
    /**
     * Allocated lazily, then reused for all chunks of one request; startNetworkTask resets it to
     * null.
     */
    private byte[] httpDataBuffer;
    /**
     * Byte count of the latest read; after a normal end of stream it is -1, which is what the
     * final COMPLETE callback reports as bufferLen.
     */
    private int httpDataLen = 0;

    private NetworkDelegate delegate;

    // 包含requestType、requestMethod、requestHeaders、requestBody的属性
    private class RequestParams {
        /**
         * Returned as the type argument of every callback so a delegate can tell its requests
         * apart.
         */
        int requestType;
        String requestUrl;
        MethodType requestMethod;
        Map<String, String> requestHeaders;
        String requestBody;
    }

    /**
     * Network类的构造函数 构造Network类时，需要传入一个Context类
     *
     * @param c
     *            Context类的实例对象
     */
    public Network(Context c) {

    }

    /**
     * Only cancels once some instance has built the shared static client.
     */
    public void destroy() {
        if (httpClient != null) {
            this.cancelRequest();
        }
    }

    /**
     * 获取网络类型 该方法采用传入一个Context类时，通过调用Context类的getSystemService方法回调一个Object
     * 类型的数据，将这个数据转化为ConnectivityManager类型
     * 通过调用getNetworkInfo()方法，返回的则是规定之类的网络信息。
     *
     * @param context
     *            ，Context类
     * @return NetworkType
     */
    public static NetworkType getNetworkType(Context context) {

        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null != connectivityManager) {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo can return null for the mobile type; the state then stays null and
            // only Wi-Fi is checked.
            State mobile = mobileInfo != null ? mobileInfo.getState() : null;
            State wifi = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();
            // Mobile wins: a connected or connecting mobile link is reported even when Wi-Fi is
            // also up.
            if (State.CONNECTED == mobile || State.CONNECTING == mobile) {
                NetworkInfo activeNetworkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // Extra info exactly "cmwap" gives NETWORK_TYPE_CMWAP, and null or any other extra
                // info gives CMNET; a null active network info also falls to CMWAP.
                if (null != activeNetworkInfo
                        && (null == activeNetworkInfo.getExtraInfo()
                        || (!activeNetworkInfo.getExtraInfo().equals("cmwap")))) {
                    return NetworkType.NETWORK_TYPE_CMNET;
                } else {
                    return NetworkType.NETWORK_TYPE_CMWAP;
                }
            } else if (State.CONNECTED == wifi || State.CONNECTING == wifi) {
                return NetworkType.NETWORK_TYPE_WIFI;
            }
        }
        return NetworkType.NETWORK_TYPE;
    }

    /**
     * NetworkDelegate的变量委托
     *
     * @param delegate
     *            NetworkDelegate
     */
    public void setDelegate(NetworkDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 设置HTTP代理 当设置代理时，首先查看是否创建了httpClient，并将传入的自定义变量代理、端口号赋值与创建时定义的相应变量
     * 当自定义代理不为空时，创建httpHost对HTTP进行封装，并将代理数据传到域中
     * 否则将代理参数移除
     *
     * @param proxyServer
     *            代理
     * @param proxyPort
     *            端口
     */
    public static void setHttpProxy(String proxyServer, int proxyPort) {
        // Stored for clients built later; the live static client, if any, is updated below as
        // well.
        Network.httpProxyServer = proxyServer;
        if (proxyServer != null) {
            Network.httpProxyPort = proxyPort;
        } else {
            Network.httpProxyPort = 80;
        }
        // Only the current static client is changed here; each new client built by
        // startNetworkTask picks the proxy up in getHttpClient.
        if (httpClient != null) {

            if (proxyServer != null) {
                HttpHost proxy = new HttpHost(proxyServer, proxyPort);
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                httpClient.getParams().removeParameter(
                        ConnRoutePNames.DEFAULT_PROXY);
            }
        }
    }

    /**
     * 取消HTTP请求 该方法标记HTTP已经取消 如果httpRequest不为空 ，则取消httpRequest，
     * 最后将HTTP请求参数赋空
     */
    public void cancelRequest() {
        // Set before the abort so the worker, catching the abort exception or leaving its loop,
        // reports CANCELED instead of ERROR.
        this.httpCanceled = true;

        if (httpRequest != null) {
            httpRequest.abort();
            httpRequest = null;
        }
        // With this cleared, later callbacks report type 0.
        httpRequestParams = null;
    }

    /**
     * Runs on the main thread: unpacks headers, buffer copy, length and type from the Object array
     * built in sendMessage, plus the state and content length from arg1 and arg2, then calls
     * onUpdateState.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (delegate != null) {
                NetworkDelegate.NetworkState nState = NetworkDelegate.NetworkState
                        .values()[msg.arg1];
                int contentLength = msg.arg2;
                Object[] values = (Object[]) msg.obj;
                Header[] headers = (Header[]) values[0];
                int type = (Integer) values[3];
                delegate.onUpdateState(nState, type, headers, (byte[]) values[1],
                        (Integer) values[2], contentLength);
            }
        }
    };

    /**
     * 状态变化时通知网络状态实时监听器
     */
    private void sendMessage(NetworkDelegate.NetworkState nState,
                             Header[] headers, int contentLength) {
        // Drops calls from any thread other than the current worker, so a worker replaced by a
        // newer startNetworkTask stops reporting.
        if (Thread.currentThread() != httpThread) {
            return;
        }
        if (NetworkDelegate.NetworkState.RECEIVED_DATA == nState) {
        }

        int type = 0;
        if (httpRequestParams != null) {
            type = httpRequestParams.requestType;
        }
        // The delegate is called synchronously on the worker thread with the live buffer, which
        // the next read overwrites; the main-thread path below gets a clone instead.
        if (delegate != null) {
            delegate.onLoadNetworkData(nState, type, headers, httpDataBuffer,
                    httpDataLen, contentLength);
        }

        Message msg = handler.obtainMessage();
        // The clone is the whole 2048-byte buffer; only its first httpDataLen bytes hold the
        // current chunk.
        byte[] data = httpDataBuffer != null ? httpDataBuffer.clone() : null;
        msg.obj = new Object[] { headers, data, httpDataLen, type };
        msg.arg1 = nState.ordinal();
        msg.arg2 = contentLength;
        handler.sendMessage(msg);
    }

    /**
     * 获得HTTP客户端，该方法的目的是实例化httpClient
     *
     * @return 返回一个优化过的HTTP客户端httpClient
     */
    private static HttpClient getHttpClient() {
        // Builds a new DefaultHttpClient with UTF-8 content charset, the three timeouts and a 2 KB
        // socket buffer, stores it in the static field, and returns it.
        HttpParams params = new BasicHttpParams();
        // 设置一些基本参数
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // 设置最大连接超时时间
        ConnManagerParams.setTimeout(params, connectionManagerTimeOut);
        // 设置http连接超时时间
        HttpConnectionParams.setConnectionTimeout(params,
                httpConnectionTimeOut);
        // soket等待数据超时时间
        HttpConnectionParams.setSoTimeout(params, httpSocketTimeOut);
        // 设置Socket缓冲区的大小
        HttpConnectionParams.setSocketBufferSize(params, 2 * 1024);

        // Each call replaces the static client; an earlier client is not reused.
        httpClient = new DefaultHttpClient(params);

        if (httpProxyServer != null) {
            HttpHost proxy = new HttpHost(httpProxyServer, httpProxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }
        return httpClient;
    }

    /**
     * 开始网络任务 在新线程中发送请求，结果通过NetworkDelegate回调
     *
     * @param url
     *            需要打开网页 URL 地址
     * @param downloadType
     *            :下载的数据类型,便于调试，如果自己维护类型数值时方便
     * @param downloadMethod
     *            :需要使用的访问方法如HttpGet或者HttpPost方法
     * @param headers
     *            :要设置的URL Headers
     * @param strBody
     *            :需要设置的URL附带的xml内容,参数值,POST方法有值
     * @return 网络错误码
     */
    public int startNetworkTask(String url, int downloadType,
                                MethodType downloadMethod, Map<String, String> headers,
                                String strBody, boolean saveRequest) {
        // A null or empty URL fails fast, before any state changes.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty");
        }
        Logging.d(TAG, "[URL] " + url);
        // A new client is built for each task and captured by the worker as a final local.
        final HttpClient client = getHttpClient();
        // 防止之前存在请求
        cancelRequest();

        // 初始化状态
        httpThread = null;
        // cancelRequest left httpCanceled true, so it is cleared here; httpThread was set to null
        // just above, which drops any old worker's callbacks from now on.
        httpCanceled = false;
        httpDataBuffer = null;
        httpDataLen = 0;

        // 建立请求参数
        httpRequestParams = new RequestParams();
        httpRequestParams.requestUrl = url;
        httpRequestParams.requestType = downloadType;
        httpRequestParams.requestMethod = downloadMethod;
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("Accept", "*/*");
        if (!TextUtils.isEmpty(cookie)) {
            tempMap.put("Cookie", cookie);
        }

        String name;
        String value;
        // headers must not be null; an empty map adds nothing.
        for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ) {
            name = it.next();
            value = headers.get(name);
            tempMap.put(name, value);
        }

        httpRequestParams.requestHeaders = tempMap;
        // A null or empty body leaves requestBody null, so a POST is then sent with no entity.
        if (!TextUtils.isEmpty(strBody)) {
            // 判断request体是否有内容，有则加入
            httpRequestParams.requestBody = strBody;
        }

        // Copies this request's fields into savedHttpRequestParams; that object is created once
        // and overwritten on each saving call.
        if (saveRequest) {
            if (savedHttpRequestParams == null) {
                savedHttpRequestParams = new RequestParams();
            }

            savedHttpRequestParams.requestUrl = httpRequestParams.requestUrl;
            savedHttpRequestParams.requestType = httpRequestParams.requestType;
            savedHttpRequestParams.requestMethod = httpRequestParams.requestMethod;
            savedHttpRequestParams.requestHeaders = httpRequestParams.requestHeaders;
            savedHttpRequestParams.requestBody = httpRequestParams.requestBody;
        }

        // The worker reads the instance fields rather than local copies, so a later
        // startNetworkTask or cancelRequest changes what it sees.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    Date d = new Date();

                    startTime = d.getTime();
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String reqTime = df.format(d);
                    // The XML declaration line is written only when the log file does not exist
                    // yet, that is, at the head of a new file.
                    if (LogAndException.savedFileExist()) {
                        reqTime = "\n\n" + reqTime + "\nrequestUrl:\n";
                    } else {
                        reqTime = reqTime
                                + "\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\nrequestUrl:\n";
                    }
                    if (CATCH_LOG) {
                        LogAndException.printLog(
                                reqTime + httpRequestParams.requestUrl, null);
                    }
                    if (httpRequestParams.requestMethod == MethodType.METHOD_GET) {
                        httpRequest = new HttpGet(httpRequestParams.requestUrl);
                    } else {
                        httpRequest = new HttpPost(httpRequestParams.requestUrl);
                        // A POST carries the body as a UTF-8 StringEntity only when one was given.
                        if (null != httpRequestParams.requestBody) {
                            if (CATCH_LOG) {
                                LogAndException.printLog("\n\nrequestBody:\n"
                                        + httpRequestParams.requestBody, null);
                            }
                            StringEntity reqEntity = new StringEntity(
                                    httpRequestParams.requestBody, "UTF-8");
                            ((HttpPost) httpRequest).setEntity(reqEntity);
                        }
                    }

                    if (httpRequestParams.requestHeaders != null) {
                        String name;
                        String value;

                        if (CATCH_LOG) {
                            LogAndException.printLog("\n\nrequestHeaders:\n"
                                    + httpRequestParams.requestHeaders
                                    .toString(), null);
                        }
                        for (Iterator<String> it = httpRequestParams.requestHeaders
                                .keySet().iterator(); it.hasNext(); ) {
                            name = it.next();
                            value = httpRequestParams.requestHeaders.get(name);
                            // setHeader replaces any earlier header of the same name, so each map
                            // key yields one request header.
                            httpRequest.setHeader(name, value);
                        }

                        for (Header header : httpRequest.getAllHeaders()) {
                            Logging.d(TAG, "[REQUEST Header] " + header.getName()
                                    + ":" + header.getValue());
                        }
                    }

                    // Blocks until the status line arrives or a timeout fires; an abort from
                    // cancelRequest also ends it, with an exception handled in the catch below.
                    HttpResponse response = client.execute(httpRequest);
                    int nStatusCode = response.getStatusLine().getStatusCode();
                    Date d2 = new Date();
                    long endTime = d2.getTime();
                    SimpleDateFormat df2 = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String endTimeStr = df2.format(d2);
                    if (CATCH_LOG) {
                        // useTime is the number of milliseconds since startTime: a start at 10000
                        // and a status line at 10350 logs useTime:350.
                        LogAndException.printLog("\n\nuseTime:"
                                + (endTime - startTime) + "\n" + endTimeStr
                                + "\nresponseStatusCode:" + nStatusCode, null);
                    }
                    // Moves the reference point so each later useTime counts from this moment.
                    startTime = endTime;

                    // 200是正常，有些服务器返回206，也是正常情况
                    if ((nStatusCode == HttpStatus.SC_OK)
                            || (nStatusCode == HttpStatus.SC_PARTIAL_CONTENT)) {
                        int contentLength = 0;

                        // The cookie scan runs on every 200 or 206 response, even when the entity
                        // is null.
                        Header[] headers = response.getAllHeaders();
                        for (Header header : headers) {
                            // Only a Set-Cookie value starting with JSESSIONID is kept, cut at the
                            // first semicolon: "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
                            // The header name match is case-sensitive.
                            if ("Set-Cookie".equals(header.getName())) {
                                String value = header.getValue();
                                if (value != null
                                        && value.startsWith("JSESSIONID")) {
                                    cookie = value.split(";")[0];
                                }
                            }
                        }

                        HttpEntity entity = response.getEntity();
                        StringBuilder data = new StringBuilder();

                        if (entity != null) {
                            if (CATCH_LOG) {
                                String headerStr = "\n\nresponseHeaders:\n";
                                for (Header header : headers) {
                                    headerStr = headerStr + header.toString()
                                            + "\n";
                                }
                                LogAndException.printLog(headerStr, null);
                            }

                            // Content-Length is matched case-insensitively and parsed as an int;
                            // it stays 0 when absent and is passed as totalLen. A non-numeric
                            // value throws and ends in the catch as ERROR.
                            for (Header header : headers) {
                                if (0 == header.getName().compareToIgnoreCase(
                                        "Content-Length")) {
                                    contentLength = Integer
                                            .parseInt(header.getValue());
                                    break;
                                }
                            }
                            in = entity.getContent();

                            if (httpDataBuffer == null) {
                                httpDataBuffer = new byte[NETWORK_BUFFER_LEN];
                            }
                            if (CATCH_LOG) {
                                LogAndException.printLog("\n\nresponseBody:\n",
                                        null);
                            }
                            // Each read fills up to 2048 bytes of the reused buffer; the loop ends
                            // at end of stream, leaving httpDataLen at -1.
                            while ((httpDataLen = in.read(httpDataBuffer)) != -1) {
                                if (CATCH_LOG) {
                                    // A full buffer is logged as it is, followed by a timestamped
                                    // useTime line; a short read is first copied into an
                                    // exact-size array so the stale bytes past httpDataLen are not
                                    // logged.
                                    if (httpDataLen == httpDataBuffer.length) {
                                        LogAndException.printLog(
                                                httpDataBuffer, null);
                                        Date d3 = new Date();
                                        long endTime2 = d3.getTime();
                                        SimpleDateFormat df3 = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss",
                                                Locale.CHINA);
                                        String endTimeStr2 = df3.format(d3);
                                        LogAndException.printLog("\n\nuseTime:"
                                                + (endTime2 - startTime) + "\n"
                                                + endTimeStr2, null);
                                    } else {
                                        byte[] buffer = new byte[httpDataLen];
                                        System.arraycopy(httpDataBuffer, 0,
                                                buffer, 0, httpDataLen);
                                        LogAndException.printLog(buffer, null);
                                    }
                                }
                                // Checked after logging but before delivery, so a cancelled or
                                // replaced worker logs the chunk and then stops without reporting
                                // it.
                                if (httpCanceled || Thread.currentThread() != httpThread) {
                                    break;
                                }
                                sendMessage(
                                        NetworkDelegate.NetworkState.RECEIVED_DATA,
                                        headers, contentLength);
                                // Collected only for the debug log after completion; each chunk is
                                // decoded separately with the platform charset.
                                data.append(new String(httpDataBuffer, 0,
                                        httpDataLen));
                            }
                        }

                        // Cleared before reporting so a later cancelRequest has nothing left to
                        // abort.
                        httpRequest = null;

                        // A cancel during streaming sends CANCELED with no headers; otherwise
                        // COMPLETE carries the headers, the Content-Length and the last
                        // httpDataLen.
                        if (httpCanceled) {
                            sendMessage(NetworkDelegate.NetworkState.CANCELED,
                                    null, 0);
                        } else {
                            sendMessage(NetworkDelegate.NetworkState.COMPLETE,
                                    headers, contentLength);
                            Logging.d(TAG, "[Data] " + data);
                        }
                    } else {
                        // 错误响应只记录日志，不回调数据
                        Header[] headers = response.getAllHeaders();
                        HttpEntity entity = response.getEntity();

                        // The error body is read into a local buffer and only logged;
                        // httpDataBuffer and httpDataLen are left untouched.
                        if (entity != null) {
                            if (CATCH_LOG) {
                                if (headers != null) {
                                    String headerStr = "\n\nresponseHeaders:\n";
                                    for (Header header : headers) {
                                        headerStr = headerStr + header.toString()
                                                + "\n";
                                    }
                                    LogAndException.printLog(headerStr, null);
                                }
                            }

                            byte[] dataBuffer = new byte[NETWORK_BUFFER_LEN];
                            in = entity.getContent();
                            if (CATCH_LOG) {
                                LogAndException.printLog("\n\nresponseBody:\n",
                                        null);
                            }
                            // Reads until end of stream, or until cancelRequest sets httpCanceled.
                            do {
                                int dataBufferLen = in.read(dataBuffer);
                                if (dataBufferLen == -1) {
                                    break;
                                }
                                if (CATCH_LOG) {
                                    if (dataBufferLen == dataBuffer.length) {
                                        LogAndException.printLog(dataBuffer, null);
                                        Date d3 = new Date();
                                        long endTime2 = d3.getTime();
                                        SimpleDateFormat df3 = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss",
                                                Locale.CHINA);
                                        String endTimeStr2 = df3.format(d3);
                                        LogAndException.printLog("\n\nuseTime:"
                                                + (endTime2 - startTime) + "\n"
                                                + endTimeStr2, null);
                                    } else {
                                        byte[] buffer = new byte[dataBufferLen];
                                        System.arraycopy(dataBuffer, 0,
                                                buffer, 0, dataBufferLen);
                                        LogAndException.printLog(buffer, null);
                                    }
                                }
                            } while (!httpCanceled);
                        }

                        httpRequest = null;

                        if (httpCanceled) {
                            Logging.d(TAG, "-------------------- REQUEST CANCELED --------------------");
                            sendMessage(NetworkDelegate.NetworkState.CANCELED,
                                    null, 0);
                        } else {
                            // ERROR carries no headers, no data and a total length of 0; the
                            // status code goes only to the log.
                            sendMessage(NetworkDelegate.NetworkState.ERROR,
                                    null, 0);
                            Logging.d(TAG, "-------------------- REQUEST ERROR --------------------");
                            Logging.e(TAG, "status code:" + nStatusCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Connect and socket timeouts arrive as InterruptedIOException subclasses and
                    // get their own label in the log.
                    if (e instanceof InterruptedIOException) {
                        LogAndException.printLog("\n\nhttpRequestIOError:\n", e);
                    } else {
                        LogAndException.printLog("\n\nhttpRequestError:\n", e);
                    }
                    httpRequest = null;

                    // An abort from cancelRequest lands here with httpCanceled set, so it is
                    // reported as CANCELED; any other failure becomes ERROR.
                    if (httpCanceled) {
                        sendMessage(NetworkDelegate.NetworkState.CANCELED,
                                null, 0);
                    } else {
                        sendMessage(NetworkDelegate.NetworkState.ERROR, null, 0);
                    }
                } finally {
                    // The response stream is closed on every path, including a break out of the
                    // read loop.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        t.setName("Network_Thread");
        // Assigned before start, so the worker's identity checks match from its very first
        // callback.
        httpThread = t;
        t.start();

        // Always returns 0; results arrive only through the delegate.
        return 0;
    }
}
