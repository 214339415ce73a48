/*
 * Runs a server-backed payment flow. It builds a request URL from the price, device identifiers
 * and carrier type, fetches an order in a task posted through Dispatch, and parses the JSON reply.
 * The reply either opens a confirmation dialog (pay) or stores an order number for a later
 * verification code (verifyCodePay). After the code is submitted or the payment message is sent,
 * it polls the pay state with growing delays while a progress dialog counts down. Static fields
 * such as payUrl, result, cpOrderNo, payPhone and _callBack carry data between these steps, so
 * initPayParam must run before the request and an order must exist before polling. All dialog work
 * goes through mPayHandlerListener as messages.
 */
package com.iflytek.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.ggread.R;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.SimUtils;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.abstracts.PayCallBacker;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.dialog.XProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class XYPay {

    protected final static String TAG = XYPay.class.getSimpleName();

    /**
     * Filled by pay's reply handler and read by later steps such as postVerifyCodeForCUCC, which
     * sends its SMS to payPhone.
     */
    public static String payInfo = null;
    public static String payPhone = null;
    public static String cpOrderNo = null;
    public static String payUrl = null;
    /**
     * Raw response body, written by the network task and read by the parse step; an empty string
     * is reported as failure 8194.
     */
    private static String result = "";
    /**
     * Carrier type from SimUtils, sent as the type query parameter and passed on to the
     * confirmation dialog.
     */
    private static int operateType = 0;
    /**
     * Replaced by every initPayParam and postVerifyCodeForCUCC call, so a newer request redirects
     * all later results to its own callback.
     */
    public static ICallBack _callBack;
    public Context context;
    protected static final int MSG_DISMISS_PROGRESS = 0x1001;
    private static final int MSG_SHOW_PROGRESS = 0x1002;
    protected static final int MSG_UPDATE_PROGRESS_TIMERTICK = 0x1004;

    private XProgressDialog progressDialog;
    private static XYPay mInstance = null;
    /**
     * Extra listeners keyed by getTAG, told only about success through notifyAllSuccess.
     */
    private Vector<PayCallBacker> mVPayCallbacker = new Vector<PayCallBacker>();

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static XYPay getInstance() {
        if (mInstance == null) {
            mInstance = new XYPay();
        }
        return mInstance;
    }

    private void closeProgress() {
        doProgressDismiss();
    }

    /**
     * A null callbacker is ignored; one whose TAG matches an existing entry replaces it at the
     * same position, so two registrations with equal TAGs leave one entry.
     */
    public void setPayCallbacker(PayCallBacker callbacker) {
        if (callbacker != null) {
            int index = isCallbackerExist(callbacker);
            if (index == -1) {
                mVPayCallbacker.add(callbacker);
            } else {
                mVPayCallbacker.set(index, callbacker);
            }
        }
    }

    private void notifyAllSuccess() {
        for (PayCallBacker caller : mVPayCallbacker) {
            if (caller != null) {
                caller.paySuccess();
            }
        }
    }

    /**
     * Returns the first index whose TAG equals the given one, or -1 when the argument or its TAG
     * is null or nothing matches.
     */
    private int isCallbackerExist(PayCallBacker callbacker) {
        if (mVPayCallbacker != null) {
            Logging.d(TAG, "VPayListener Size = " + mVPayCallbacker.size());
        }
        for (int i = 0; i < mVPayCallbacker.size(); i++) {
            if (callbacker != null && callbacker.getTAG() != null
                    && callbacker.getTAG().equals(mVPayCallbacker.get(i).getTAG())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Receives the verification-code submission result. State 4096 moves on to pay-state polling;
     * 4097, 4098 and errors only close the progress dialog and do not call _callBack; any other
     * state leaves the dialog showing.
     */
    IObserver mVerifyCodePostObserver = new IObserver() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Result result) {
            if (result != null) {
                if (result.getState() == 4096) {
                    closeProgress();
                    onVerifyCodePostOk();
                } else if (result.getState() == 4097) {
                    closeProgress();
                } else if (result.getState() == 4098) {
                    closeProgress();
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            closeProgress();
        }
    };

    /**
     * Resets the order number and poll count, stores the callback and context, then builds payUrl.
     * For fee "100" and num null the URL gets "&price=100&payMethod=8" and then reqTime, type,
     * imsi, imei and mac, with no mobile parameter.
     */
    private void initPayParam(Context ctx, String fee, String num, ICallBack call) {
        cpOrderNo = null;
        count = 0;
        _callBack = call;
        // context must be assigned before initFrameworkInfo and getImsi below, because both read
        // it.
        context = ctx;
        operateType = SimUtils.getCarrierType(ctx);
        // Local time as yyyyMMddHHmmss, for example 20240102030405 style digits.
        String reqTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar
                .getInstance().getTime());
        initFrameworkInfo();
        payUrl = FrameworkInfo.payUrl;
        payUrl += "&price=" + fee;
        payUrl += "&payMethod=8";
        if (num != null) {
            payUrl += "&mobile=" + num;
        }
        payUrl += "&reqTime=" + reqTime;
        payUrl += "&type=" + operateType + "&imsi=" + SimUtils.getImsi(context);
        payUrl += "&imei=" + TelephonyInfo.GetImei(ctx) + "&mac=" + TelephonyInfo.getMacAddress(ctx);
    }

    /**
     * Posts with no delay to the UI thread; arg1 carries TIME_TICK_ON or TIME_TICK_OFF so the
     * handler knows whether to start the countdown.
     */
    private void showProgressInUIThread(String text, int flag) {
        Message msg = new Message();
        msg.what = MSG_SHOW_PROGRESS;
        msg.obj = text;
        msg.arg1 = flag;
        Dispatch.getInstance().sendMessageDelayedUiThread(
                msg, 0L, TAG, mPayHandlerListener);
    }

    /**
     * Builds a fresh dialog each time. Cancelling it only stops the countdown timer; a request or
     * poll already in flight still goes on.
     */
    private void doProgressShow(Context context, String text, boolean timeTick) {
        progressDialog = new XProgressDialog(context);
        progressDialog.setTimerVisible(timeTick);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Logging.d(TAG, "onCancel ");
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        progressDialog.show(text);
    }

    /**
     * The reference is kept after dismissing, so doUpdateProgressTimerTick relies on isShowing to
     * skip a closed dialog.
     */
    private void doProgressDismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    HandleListener mPayHandlerListener = new HandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_PROGRESS:
                    doProgressDismiss();
                    break;
                case MSG_SHOW_PROGRESS: {
                    try {
                        String text = String.valueOf(msg.obj);
                        int isShowTick = msg.arg1;
                        // Any earlier dialog is closed first so only one is on screen.
                        doProgressDismiss();
                        if (isShowTick == TIME_TICK_ON) {
                            Log.d(TAG, "timer tick on MSG_SHOW_PROGRESS");
                            doProgressShow(context, text, true);
                            // The timer starts after the dialog exists, so its first tick has a
                            // dialog to update.
                            startTimerTick();
                        } else {
                            Log.d(TAG, "timer tick off MSG_SHOW_PROGRESS");
                            doProgressShow(context, text, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case MSG_UPDATE_PROGRESS_TIMERTICK:
                    String tickText = String.valueOf(msg.obj);
                    doUpdateProgressTimerTick(tickText);
                    break;
            }
        }
    };

    /**
     * 请求服务器生成验证码支付订单
     */
    public void verifyCodePay(final Context ctx, final String channelID, final String userId,
            final String price,
                            final String phoneNum, final ICallBack call) {
        // Sets up payUrl and the callback before reading context below, since context is assigned
        // there.
        initPayParam(ctx, price, phoneNum, call);
        String getOrder = context.getString(R.string.pay_generate_order);
        showProgressInUIThread(getOrder, TIME_TICK_OFF);
        // The blocking request runs in this posted task, and a second posted task parses the reply
        // and reports to _callBack.
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Accept", "*/*");
                header.put("UserId", userId);
                if (channelID != null) {
                    header.put("X-Channel-Code", channelID);
                }

                result = Network.readHttpResponse(payUrl, header);
                System.out.println("access network start====" + result);
                // The "generating order" progress closes before parsing, so no dialog remains when
                // failure callbacks fire.
                closeProgress();
                Dispatch.getInstance().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("access network thread complete====");
                                if (result.length() == 0) {
                                    _callBack.payFailed(8194);
                                } else {
                                    try {
                                        JSONObject jsonobj = new JSONObject(result);
                                        int status = jsonobj.getInt("status");
                                        if (InterfaceRequest.isRequestSuccess(status)) {
                                            // On success this only stores the order number and
                                            // does not report success; the caller must next obtain
                                            // the code and call postVerifyCode.
                                            cpOrderNo = jsonobj.getJSONObject("data").getString(
                                                    "orderNo");
                                            if (cpOrderNo == null) {
                                                _callBack
                                                        .payFailed(8200);
                                            }
                                        } else {
                                            // A non-success server status is passed to the caller
                                            // unchanged as the failure code.
                                            _callBack.payFailed(status);
                                        }
                                    } catch (JSONException e) {
                                        System.out.println("Json parse error");
                                        // A malformed body or a missing status, data or orderNo
                                        // field ends here as failure 8198.
                                        _callBack.payFailed(8198);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 0L);
            }
        }, 0L);
    }

    /**
     * Order request for message payment. The Handler below is created with no Looper argument, so
     * it binds to the calling thread's Looper; pay must be called from a thread that has one.
     */
    public void pay(final Context ctx, final String channelID, final String userId, final String price, final ICallBack call) {
        initPayParam(ctx, price, null, call);
        String getOrder = context.getString(R.string.pay_generate_order);
        showProgressInUIThread(getOrder, TIME_TICK_OFF);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                doProgressDismiss();
                if (result.length() == 0) {
                    _callBack.payFailed(8194);
                } else {
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        int status = jsonobj.getInt("status");
                        if (InterfaceRequest.isRequestSuccess(status)) {
                            // The data object holds the message content, the message number and
                            // the order number used by later steps.
                            JSONObject data = new JSONObject(result).getJSONObject("data");
                            payInfo = data.getString("msgPayInfo");
                            payPhone = data.getString("msgPayPhone");
                            cpOrderNo = data.getString("orderNo");
                            if (cpOrderNo == null) {
                                _callBack.payFailed(8200);
                            } else {
                                // Success opens the confirmation dialog with the target number,
                                // message content, carrier type and price; payment completion is
                                // reported later, not here.
                                FrameworkInfo.showPayConfirmDialog(ctx,
                                        payPhone, payInfo, operateType, price, _callBack);
                            }
                        } else {
                            _callBack.payFailed(status);
                        }
                    } catch (JSONException e) {
                        System.out.println("Json parse error");
                        _callBack.payFailed(8198);
                        e.printStackTrace();
                    }
                }
            }
        };

        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Accept", "*/*");
                header.put("UserId", userId);
                if (channelID != null) {
                    header.put("X-Channel-Code", channelID);
                }

                Logging.d(TAG, "url:" + payUrl);
                result = Network.readHttpResponse(payUrl, header);
                Logging.d(TAG, "access network start====" + result);
                // Hands control back to the handler's thread, which reads the static result
                // written just above.
                handler.sendEmptyMessage(0);
            }
        }, 0L);
    }

    /**
     * Sends the code as an SMS to the payPhone stored by the last pay call. The progress shown
     * here is not closed in this method.
     */
    public void postVerifyCodeForCUCC(Context context, String cpOrderNo, final String code, ICallBack call) {
        _callBack = call;
        this.context = context;
        String paying = this.context.getString(R.string.paying);
        showProgressInUIThread(paying, TIME_TICK_OFF);
        SmsUtils.sendSms(this.context, payPhone, code);
    }

    /**
     * Submits the code against the cpOrderNo stored by the last order request; the outcome arrives
     * in mVerifyCodePostObserver.
     */
    public void postVerifyCode(String orderNo, String code) {
        String paying = context.getString(R.string.paying);
        showProgressInUIThread(paying, TIME_TICK_OFF);
        PayManager.getInstance(context).syncPostVerifyCode(cpOrderNo,
                code, mVerifyCodePostObserver);
    }

    /**
     * 支付短信发送成功回调
     */
    public void onPayMessageSendOk() {
        // A callback may never have been set if no payment was started, so it is checked before
        // use.
        if (_callBack != null) {
            _callBack.payMsgSendOk();
        }
    }

    /**
     * Starts pay-state polling at once, with the countdown dialog, for the stored order.
     */
    public void syncPayState(Context context) {
        this.context = context;
        String messageText = this.context.getString(R.string.paying);
        showProgressInUIThread(messageText, TIME_TICK_ON);
        PayManager.getInstance(this.context.getApplicationContext()).syncGetPayState(cpOrderNo,
                mPayStateObserver,
                0L);
    }

    /**
     * Values carried in arg1 of MSG_SHOW_PROGRESS.
     */
    public static final int TIME_TICK_OFF = 0;
    public static final int TIME_TICK_ON = 1;
    /**
     * Number of pay-state re-polls already scheduled; reset to 0 by initPayParam and checked by
     * isTimeout.
     */
    private int count = 0;
    private final int DEF_WAIT_TICK = 30;
    /**
     * Seconds left on the countdown; reset only by startTimerTick, and at 0 it makes isTimeout
     * true.
     */
    private int index = DEF_WAIT_TICK;
    private Timer timer;

    /**
     * Posts index to the dialog once a second and then lowers it. Starting from 30, the ticks show
     * 30, 29 and so on down to 0, then the timer cancels itself, about 30 seconds and 31 updates
     * in all. Any older timer is cancelled first, so a restart begins again at 30.
     */
    private void startTimerTick() {
        index = DEF_WAIT_TICK;
        // 创建定时器任务
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_UPDATE_PROGRESS_TIMERTICK;
                // index is boxed as an Integer; the handler turns it into text with
                // String.valueOf.
                msg.obj = index;
                Dispatch.getInstance()
                        .sendMessageDelayedUiThread(
                                msg, 0L, TAG, mPayHandlerListener);

                if (index == 0) {
                    timer.cancel();
                    Log.d(TAG, "timer tick exit");
                } else {
                    index--;
                }
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0L, 1000L);
    }

    /**
     * Polling result handler. State 4096 reports success to _callBack and to every registered
     * listener; 4097 or 4099 polls again unless isTimeout, and a timeout gives payTimeout(8199);
     * 4098 gives payFailed(8199).
     */
    IObserver mPayStateObserver = new IObserver() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Result result) {
            if (result != null) {
                if (result.getState() == 4096) {
                    closeProgress();
                    _callBack.paySuccess();
                    notifyAllSuccess();
                } else if (result.getState() == 4097
                        || result.getState() == 4099) {
                    if (!isTimeout()) {
                        int delay = getDelay();
                        PayManager.getInstance(context.getApplicationContext())
                                .syncGetPayState(cpOrderNo,
                                        mPayStateObserver,
                                        delay);
                        // count rises after each re-poll is scheduled, so the next getDelay and
                        // isTimeout see the new value.
                        count++;
                        Log.d(TAG, "count = " + count);
                    } else {
                        closeProgress();
                        _callBack.payTimeout(8199);
                    }
                } else if (result.getState() == 4098) {
                    closeProgress();
                    _callBack.payFailed(8199);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            // Errors are retried on the same schedule as pending states; only a timeout turns them
            // into payFailed(8194).
            if (!isTimeout()) {
                int delay = getDelay();
                PayManager.getInstance(context.getApplicationContext())
                        .syncGetPayState(cpOrderNo,
                                mPayStateObserver, delay);
                count++;
            } else {
                closeProgress();
                _callBack.payFailed(8194);
            }
        }
    };

    /**
     * Spaces out the re-polls. count 0 gives 2000, counts 1 and 2 give 4000, and 3 or more give
     * 5000. Before timeout the seven re-polls wait 2000+4000+4000+5000+5000+5000+5000 = 30000 in
     * all.
     */
    private int getDelay() {
        int delay = 0;
        if (count >= 0 && count < 1) {
            delay = 2000;
        } else if (1 <= count && count < 3) {
            delay = 4000;
        } else {
            delay = 5000;
        }
        return delay;
    }

    /**
     * Called after a successful code submission to start polling with the countdown, like
     * syncPayState.
     */
    public void onVerifyCodePostOk() {
        String paying = context.getString(R.string.paying);
        showProgressInUIThread(paying, TIME_TICK_ON);
        PayManager.getInstance(context.getApplicationContext()).syncGetPayState(cpOrderNo,
                mPayStateObserver,
                0L);
    }

    /**
     * Stops polling after 7 re-polls or when the countdown has reached 0, whichever comes first.
     */
    private boolean isTimeout() {
        int MAX_TIMEOUT = 7;
        if (count >= MAX_TIMEOUT || index <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The TEST_FLAG meta value picks the debug or the normal server address, which is put into the
     * serverPayUrl string template. The call at the end only makes sure the PayManager instance
     * exists.
     */
    private void initFrameworkInfo() {
        boolean testFrag = IflyHelper.getMetaBoolean("TEST_FLAG");
        if (testFrag) {
            FrameworkInfo.payUrl =
                    context.getString(R.string.serverPayUrl,
                            context.getString(R.string.pluginServerAddressDebug));
        } else {
            FrameworkInfo.payUrl =
                    context.getString(R.string.serverPayUrl,
                            context.getString(R.string.pluginServerAddress));
        }
        Logging.d("TAG", FrameworkInfo.payUrl);
        PayManager.getInstance(context.getApplicationContext());
    }

    /**
     * Tick messages that arrive after the dialog has closed are ignored.
     */
    protected void doUpdateProgressTimerTick(String text) {
        // 更新进度框倒计时
        Log.d(TAG, "timer tick 3");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setTimerText(text);
        }
    }
}
