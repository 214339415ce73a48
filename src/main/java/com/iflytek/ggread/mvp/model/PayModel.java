/*
 * Wraps the payment server calls for recharging, balance lookup and chapter purchase, plus
 * balances cached on the device. Most methods build a signed request through RequestManager,
 * usually with a parser, and enqueue it, so results reach the ActionCallback asynchronously.
 * getWapOrderUrl instead packs its fields with http(), which encrypts a JSON payload and signs it
 * with an MD5 token. It posts the form with a new OkHttpClient and decrypts the reply.
 * updateBalance posts a plain form the same way. The local balance getters and setters only read
 * and write IflySetting keys and never contact a server.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.parser.OrderCreationParser;
import com.iflytek.ggread.mvp.parser.OrderTypeParser;
import com.iflytek.ggread.mvp.parser.RechargeRecordParser;
import com.iflytek.ggread.mvp.parser.RechargeStateParser;
import com.iflytek.ggread.mvp.parser.gugu.BalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuTokenParser;
import com.iflytek.ggread.mvp.parser.migu.OrderConfirmParser;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.util.common.Des3Utils;
import com.iflytek.util.common.DigestUtils;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.common.UUIDUtils;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance state; every request method builds its own request, and results come back only
 * through callbacks.
 */
public class PayModel {
    /**
     * 咕咕服务器充值方式
     */
    public static final int ACCOUNT_TYPE_GUGU = 0;
    /**
     * 咪咕服务器充值方式
     */
    public static final int ACCOUNT_TYPE_MIGU = 1;
    /**
     * Starts the payload that getWapOrderUrl encrypts: app id, channel, API key and a fixed sdk
     * version. A null imei becomes the literal "unkownimei", so the key is always present;
     * getWapOrderUrl passes null, so it always sends that placeholder.
     */
    private Map<String,String> buildDefaultMap(String imei){
        Map<String,String> map = new HashMap<>();
        map.put("appid", VersionInfo.APP_ID);
        map.put("channel", VersionInfo.CHANNEL);
        map.put("ak", VersionInfo.API_KEY);
        map.put("sdk_version", "1.0");
        map.put("imei", imei == null ? "unkownimei" : imei);
        return map;
    }
    /**
     * Turns a service name and a JSON payload into the form fields of the encrypted endpoint,
     * without sending anything. It throws whatever the digest or cipher helpers throw, so callers
     * must catch it.
     */
    public Map http(String service,String data) throws Exception{
        // Timestamp in whole seconds: 12345678 ms becomes 12345. The same value goes into both the
        // token and the time field, so the two always match.
        Long time =System.currentTimeMillis()/1000;
         // A salt computed on each call feeds both the cipher key and the token, and is also sent
         // as its own field.
         String salt = UUIDUtils.sn(6);
        String version ="1.0";
       // The 3DES key is the MD5 of salt, API secret and EK. The payload is encrypted in ECB mode
       // and Base64-encoded into s, which becomes the data field.
       String s= DigestUtils.encodeBase64(Des3Utils.des3EncodeECB(DigestUtils.md5(salt
                + VersionInfo.API_SEC + VersionInfo.EK), data));
        // The token is an MD5 over service, time, the encrypted data, salt, version, app id and
        // the two secrets, joined in this order; changing any field or the order changes the
        // token.
        String token = DigestUtils.md5(service
                + time + s
                + salt + version + VersionInfo.APP_ID + VersionInfo.API_SEC
                + VersionInfo.EK);
        // Neither API_SEC nor EK is put in the returned map; they enter only through the key and
        // the token.
        Map<String,String>map1 = new HashMap<>();
         map1.put("token",token);
         map1.put("salt",salt);
         map1.put("version",version);
         map1.put("data",s);
         map1.put("service",service);
         map1.put("time", "" + time);
         map1.put("appid", VersionInfo.APP_ID);
        return map1;
    }

    /**
     * @param price             充值金额
     * @param userId            咕咕用户id
     * @param phone             手机号
     * @param carrier           运营商
     */
    public void recharge(String price, String userId, String phone,
                         String carrier, ActionCallback<RechargeRecord> callback) {
        // Creates a recharge on the MiGu server, and RechargeRecordParser hands a RechargeRecord
        // to the callback. confirmRecharge and queryRechargeState then work by recharge id.
        String URL = VersionInfo.MIGU_SERVER + "/recharge/creation";
        RequestManager.newInstance().post().url(URL)
                .addParams("price", price)
                .addParams("userid", userId)
                .addParams("phone", phone)
                .addParams("carrier", carrier)
                .signature(true).parser(RechargeRecordParser.class).enqueue(callback);
    }

    /**
     * 提交充值验证码
     */
    public void confirmRecharge(String rechargeId, String verificationCode, ActionCallback callback) {
        String URL = VersionInfo.MIGU_SERVER + "/recharge/verification";
        // No parser is set here, unlike the other RequestManager calls, so the callback gets what
        // RequestManager delivers without one.
        RequestManager.newInstance().post().url(URL)
                .addParams("rechargeid", rechargeId)
                .addParams("verifycode", verificationCode)
                .signature(true).enqueue(callback);
    }

    /**
     * 充值结果查询
     */
    public void queryRechargeState(String rechargeId, ActionCallback<String> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/recharge/query";
        // Sends only the recharge id, and RechargeStateParser reduces the reply to a String state.
        RequestManager.newInstance().post().url(URL).addParams("rechargeid", rechargeId)
                .signature(true).parser(RechargeStateParser.class).enqueue(callback);
    }

    /**
     * 查询咪咕服务器账号余额
     *
     * @param userId 用户id
     * @param phone  用户手机号
     */
    public void balanceMiGu(String userId, String phone, ActionCallback<Float> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/user/balance";
        // Same /user/balance endpoint as balanceGuGu; only sourceid "2" and MiGuBalanceParser,
        // which yields a Float, differ.
        RequestManager.newInstance().post().url(URL).addParams("sourceid", "2")
                .addParams("userid", userId).addParams("phone", phone)
                .signature(true).parser(MiGuBalanceParser.class).enqueue(callback);
    }
    /**
     * 设置本地的咪咕服务器账号余额
     *
     * @param balance 余额
     */
    public void setLocalBalanceMiGu(float balance) {
        // Caches the value on the device under key "balanceMiGu" and sends nothing to the server.
        IflySetting.getInstance().setSetting("balanceMiGu", balance);
    }
    /**
     * 获取本地的咪咕服务器账号余额
     */
    public float getLocalBalanceMiGu() {
        // Reads the same "balanceMiGu" key; before any set, the result is whatever
        // IflySetting.getFloat gives for a missing key.
        return IflySetting.getInstance().getFloat("balanceMiGu");
    }
    /**
     * 设置本地的咕咕服务器账号余额
     *
     * @param balance 余额
     */
    public void setLocalBalanceGuGu(float balance) {
        // Caches under key "balanceGuGu", apart from the MiGu value, without any server call.
        IflySetting.getInstance().setSetting("balanceGuGu", balance);
    }
    /**
     * 获取本地的咕咕服务器账号余额
     */
    public float getLocalBalanceGuGu() {
        // Reads the "balanceGuGu" key that setLocalBalanceGuGu writes.
        return IflySetting.getInstance().getFloat("balanceGuGu");
    }

    /**
     * 查询咕咕服务器账号余额
     *
     * @param userId 咕咕用户id
     * @param phone  用户手机号
     */
    public void balanceGuGu(String userId, String phone, ActionCallback<Float> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/user/balance";
        // Also posts to the MiGu server URL, but with sourceid "1" and BalanceParser; the other
        // fields match balanceMiGu.
        RequestManager.newInstance().post().url(URL).addParams("sourceid", "1")
                .addParams("userid", userId).addParams("phone", phone)
                .signature(true).parser(BalanceParser.class).enqueue(callback);
    }

    /**
     * 查询可购买类型列表
     */
    public void orderType(String sourceId, String userId, String phone, String bookId,
                          String chapterIndex, ActionCallback<ArrayList<OrderType>> callback) {
        String url = VersionInfo.MIGU_SERVER + "/order/list";
        // Lists the purchase options for one chapter. chapterIndex goes out as chaptersort, and
        // OrderTypeParser builds the ArrayList of OrderType.
        RequestManager.newInstance().post().url(url).addParams("sourceid", sourceId)
                .addParams("phone", phone).addParams("bookid", bookId)
                .addParams("chaptersort", chapterIndex).addParams("userid", userId)
                .signature(true).parser(OrderTypeParser.class).enqueue(callback);
    }

    /**
     * 购买书籍接口
     * @param  sourceId
     * @param   userId
     * @param  phone
     * @param  bookId
     * @param chapterIndex
     * @param  purchaseType 购买类型
     */
    public void createOrder(String sourceId, String userId, String phone, String bookId,
                            String chapterIndex, String purchaseType, ActionCallback<String> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/order/creation";
        // Sends the same book, chapter, user and phone fields as orderType, plus type, the chosen
        // purchase option. OrderCreationParser reduces the reply to a String, and confirmOrder
        // then takes an order id with a sourceid.
        RequestManager.newInstance().post().url(URL).addParams("sourceid", sourceId)
                .addParams("bookid", bookId).addParams("chaptersort", chapterIndex)
                .addParams("userid", userId).addParams("phone", phone).addParams("type", purchaseType)
               .signature(true).parser(OrderCreationParser.class).enqueue(callback);
    }

    /**
     * 购买确定接口
     *
     * @param sourceId
     * @param orderId
     */
    public void confirmOrder(String sourceId, String orderId, ActionCallback<String> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/order/confirmation";
        // Confirms by source id and order id only; OrderConfirmParser reduces the reply to a
        // String.
        RequestManager.newInstance().post().url(URL).addParams("sourceid", sourceId)
                .addParams("orderid", orderId)
                .signature(true).parser(OrderConfirmParser.class).enqueue(callback);
    }

    /**
     * 获取token
     *
     * @param phone
     */
    public void getToken(String phone, ActionCallback<String> callback) {
        String URL = VersionInfo.MIGU_SERVER + "/user/token";
        // Asks the MiGu server for a token for this phone; MiGuTokenParser extracts it as a
        // String.
        RequestManager.newInstance().post().url(URL).addParams("phone", phone)
                .signature(true).parser(MiGuTokenParser.class).enqueue(callback);
    }

    /**
     * 获取WAP订购页面的url
     */
    public void getWapOrderUrl(String phone, String cpCode,final RequestJSONCallback<String> callback) {
        // All steps sit in one try, so a failure while building or encrypting the request only
        // prints a stack trace, and the callback is never started.
        Map<String, String> map = null;
        try {
            // The default fields plus VersionInfo.TOKEN, cp_code and phone are serialized to JSON
            // and wrapped by http() under the service name "wap.pay".
            map = buildDefaultMap(null);
            map.put("token", VersionInfo.TOKEN);
            map.put("cp_code", cpCode);
            map.put("phone", phone);
            Map<String,String> map1 = http("wap.pay", JsonUtil.objectToJson(map));
            Request.Builder builder = new Request.Builder();
            // The encrypted fields are joined by StringUtils.mapToString and posted to LIXI_SERVER
            // with a form content type.
            MediaType TEXT = MediaType.parse("application/x-www-form-urlencoded");
            // Content-Type
            RequestBody body = RequestBody.create(TEXT,
                    StringUtils.mapToString(map1));
            builder.post(body);
            builder.url(VersionInfo.LIXI_SERVER);

            Request request = builder.build();
                // onStart runs on the calling thread before the call is queued.
                callback.onStart();
            // A new OkHttpClient is made on each call, and enqueue runs the request off the
            // calling thread.
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                        // On a network failure, onFailure and onFinish are called directly on
                        // OkHttp's callback thread and are not posted to the UI thread.
                        callback.onFailure(new GuGuException("请求出现异常:" + e));
                    callback.onFinish();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read once as a string before the status check, so error replies
                    // are parsed as JSON too.
                    String data = response.body().string();
                    JSONObject jsonObject = null;
                    if (callback != null) {
                        try {
                            jsonObject = new JSONObject(data);
                            // On a success code the reply must carry message, status, body and
                            // salt; a missing one throws JSONException, which the catch below
                            // handles.
                            if(response.isSuccessful()){
                                String message = jsonObject.getString("message");
                                String status =jsonObject.getString("status");
                                String body = jsonObject.getString("body");
                                String  salt =jsonObject.getString("salt");
                                // Decryption mirrors http(), with the salt taken from the reply.
                                // The key is MD5(salt + API_SEC + EK), and body is Base64-decoded
                                // from its UTF-8 bytes. It is then 3DES-ECB decrypted and read
                                // back as UTF-8 JSON text.
                                String result = new String(
                                        Des3Utils.des3DecodeECB(DigestUtils.md5(salt
                                                + VersionInfo.API_SEC + VersionInfo.EK),
                                                    DigestUtils.decodeBase64(String.valueOf(body).getBytes("utf-8"))),
                                        "utf-8");
                                // The decrypted JSON must contain wapOrderUrl. The URL reaches
                                // onResponse on the UI thread through Dispatch with zero delay.
                                final String wapOrderUrl
                                        =new JSONObject(result).getString("wapOrderUrl");
                                if(wapOrderUrl!=null){
                                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResponse(wapOrderUrl);
                                        }
                                    }, 0);
                                }else {
                                    callback.onFailure(new GuGuException("请求出现异常:"+status+","+message));
                                }
                            }else {
                                // On a non-success HTTP code, the reply's message field is
                                // reported through onFailure on the UI thread.
                                final String message = jsonObject.getString("message");
                                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new GuGuException("请求出现异常:"+message));
                                    }
                                },0);
                            }
                        } catch (JSONException e) {
                            // After a parse error, the code tries to report the reply's message
                            // field. If reading it throws JSONException as well, only the stack
                            // trace is printed and no failure reaches the callback.
                            e.printStackTrace();
                            try {
                                final String message = jsonObject.getString("message");
                                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new GuGuException("请求出现异常:"+message));
                                    }
                                },0);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Called directly on OkHttp's thread once one of the branches above has
                        // run.
                        callback.onFinish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取本地的阅读点余额
     */
    public int getLocalBalance() {
        // Reads the int under key "balance", apart from the two float balances above.
        return IflySetting.getInstance().getInt("balance");
    }

    /**
     * 更新阅读点余额
     * @param userId
     * @param balance
     */
    public void updateBalance(String userId, String balance,final RequestJSONCallback<String> callback) {
        // Posts the new balance as a plain form to a fixed URL, without the encryption
        // getWapOrderUrl uses. The app id comes from the string resource blue_bird_app_id.
        String APP_ID = GuGuApp.getApp().getString(R.string.blue_bird_app_id);
        HashMap<String,String> params = new HashMap<>();
        params.put("appId", APP_ID);
        params.put("userId", userId);
        params.put("balance", balance);
        Request.Builder builder = new Request.Builder();
        MediaType TEXT = MediaType.parse("application/x-www-form-urlencoded");
        // Content-Type
        RequestBody body = RequestBody.create(TEXT,
                StringUtils.mapToString(params));
        builder.post(body);
        builder.url("http://open.reader.example:13888/psta/yd_comic/updateBalance");
        Request request = builder.build();
            // onStart runs on the caller's thread before the request is enqueued.
            callback.onStart();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                    // On a network failure, the IOException's message is reported directly on
                    // OkHttp's thread, then onFinish follows.
                    callback.onFailure(new GuGuException(e.getMessage()));
                callback.onFinish();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Takes the nested body object and hands its JSON text to onResponse on
                        // the UI thread.
                        final JSONObject bodyJSON = jsonObject.optJSONObject("body");
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(bodyJSON.toString());
                            }
                        }, 0);
                    } catch (JSONException e) {
                        // Malformed JSON is reported with the parser's message, posted to the UI
                        // thread.
                        e.printStackTrace();
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new GuGuException(e.getMessage()));
                            }
                        }, 0);
                    }
                } else {
                    // A non-success HTTP code gets a generic failure; the reply content is not
                    // inspected.
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new GuGuException("请求出现异常"));
                        }
                    }, 0);
                }
                // onFinish is called directly after every branch, including those that post their
                // result to the UI thread.
                callback.onFinish();
            }
        });

    }

    /**
     * 设置本地的阅读点余额
     *
     * @param balance 余额
     */
    public void setLocalBalance(int balance) {
        // Stores the int under the same "balance" key that getLocalBalance reads.
        IflySetting.getInstance().setSetting("balance", balance);
    }
}
