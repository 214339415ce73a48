/*
 * Runs the verification-code payment step for a phone number. On opening it requests an order
 * through webpay(), which stores the returned order number, and starts a 60-second countdown that
 * keeps the resend button disabled. An SMS receiver fills the code field from matching incoming
 * messages, and the confirm button sends the order number and code through doWebPayConfirm. The
 * class is also the view for two presenters: once showConfirmSuccessView is called it queries the
 * recharge state and re-queries every two seconds until a success or failure callback closes the
 * screen. The timer and SMS receiver are stopped in onDestroy, and no new query is scheduled once
 * the activity is destroyed.
 */
package com.iflytek.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.receiver.SMSBroadcastReceiver;
import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.business.vipprivilege.model.VipModel;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.presenter.RechargeConfirmPresenter;
import com.iflytek.ggread.mvp.presenter.RechargePresenter;
import com.iflytek.ggread.mvp.view.IRechargeConfirmView;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.XYPay;
import com.iflytek.pay.beans.OpenPayBean;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;

import java.util.Timer;
import java.util.TimerTask;

public class PayConfirmActivity extends GuGuBaseActivity implements IRechargeView, IRechargeConfirmView {

    /**
     * Also passed to Dispatch as the tag for each countdown tick message.
     */
    protected static final String TAG = PayConfirmActivity.class.getSimpleName();

    /**
     * Intent extra keys written by both start methods and read back in onCreate; the bean travels
     * under the literal key "openPayBean".
     */
    public static final String PHONE = "com.iflytek.ggread.PHONE";
    public static final String PRICE = "com.iflytek.ggread.PRICE";
    /**
     * MSG_TIMER_TICK ： Timer 滴答
     */
    private static final int MSG_TIMER_TICK = 0;
    /**
     * Further codes handled by mUIHandler: show a toast, stop the countdown and re-enable the
     * resend button, close the screen, and tell XYPay the code was posted.
     */
    private static final int MSG_MAKE_TIP = 1;
    private static final int MSG_RESET_VERIFYCODE_GET_BTN = 2;
    private static final int MSG_EXIT = 3;
    private static final int MSG_POST_VERIFY_CODE_OK = 4;
    public static final String RECHARGE_RECORD = "com.iflytek.ggread.RECHARGE_RECORD";
    /**
     * Null when the caller passes null, as the phone screen's Next button does; replaced in
     * onSuccess, and read by getCarrier and getRechargeId.
     */
    private RechargeRecord rechargeRecord;
    private String phone;
    /**
     * Display string used in the confirm button label; its format depends on the caller.
     */
    private String price;
    /**
     * Both start methods put a bean, so webpay() and webpayconfirm() can read its CP code, phone
     * and user id.
     */
    private OpenPayBean openPayBean;
    private EditText mETVerifyCode;
    private Button mBtnGetCode;
    /**
     * Only one countdown runs at a time, because startTimerTick cancels any previous Timer before
     * creating a new one.
     */
    private Timer timer;
    private RechargePresenter rechargePresenter;
    private RechargeConfirmPresenter rechargeConfirmPresenter;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    /**
     * Set only by webpay()'s success callback and overwritten by each new request; while it is
     * empty the confirm button refuses to send.
     */
    private String orderNo;

    /**
     * Passes the caller's bean through unchanged; rechargeRecord may be null.
     */
    public static void start(Activity activity, String phone, OpenPayBean openPayBean, String price, RechargeRecord rechargeRecord) {
        Intent intent = new Intent(activity, PayConfirmActivity.class);
        intent.putExtra(PHONE, phone);
        intent.putExtra(PRICE, price);
        intent.putExtra("openPayBean", openPayBean);

        intent.putExtra(RECHARGE_RECORD, rechargeRecord);
        activity.startActivity(intent);
    }


    /**
     * Builds a bean holding only the fixed CP code and the given phone.
     */
    public static void start(Activity activity, String phone, String price, RechargeRecord rechargeRecord) {
        Intent intent = new Intent(activity, PayConfirmActivity.class);
        intent.putExtra(PHONE, phone);
        intent.putExtra(PRICE, price);
        // webpay reads the CP code and phone from the bean.
        OpenPayBean openPayBean = new OpenPayBean();
        openPayBean.setCpCode("0000");
        openPayBean.setPhone(phone);
        intent.putExtra("openPayBean", openPayBean);
        intent.putExtra(RECHARGE_RECORD, rechargeRecord);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_pay_confirm_activity);

        // Extras are read before initView because initView puts price on the button and its
        // webpay() call reads openPayBean.
        rechargeRecord = (RechargeRecord) getIntent().getSerializableExtra(RECHARGE_RECORD);
        phone = getIntent().getStringExtra(PHONE);
        price = getIntent().getStringExtra(PRICE);
        openPayBean = (OpenPayBean) getIntent().getSerializableExtra("openPayBean");
        initView();
        // Created after initView has already fired webpay(), which goes straight to VipModel
        // rather than through a presenter.
        rechargePresenter = new RechargePresenter(this);
        rechargeConfirmPresenter = new RechargeConfirmPresenter(this);
    }

    private void initView() {
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.pay_confirm_activity_title);
        mBtnGetCode = (Button) findViewById(R.id.pay_page_getcode_btn);
        Button mBtnPay = (Button) findViewById(R.id.pay_page_confirm_btn);
        mETVerifyCode = (EditText) findViewById(R.id.verify_code_input);

        // The button starts disabled with 60 in its label; the first tick, sent with no delay,
        // rewrites it with "60s".
        mBtnGetCode.setEnabled(false);
        mBtnGetCode.setText(getString(R.string.pay_page_str_get_code_args, "60"));
        startTimerTick();


        mBtnPay.setText(getString(R.string.pay_page_str_btn_ok_args, price));

        // Registers the SMS receiver and requests the first order as soon as the screen is built,
        // so no tap is needed to get the first code.
        initVerifyCodeReceiver();
        webpay();
    }

    /**
     * Listens for incoming SMS at the highest priority; the receiver is unregistered in onDestroy.
     */
    private void initVerifyCodeReceiver() {
        // 创建拦截广播
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

        // 设置广播优先级
        intentFilter.setPriority(Integer.MAX_VALUE);

        // 注册广播
        registerReceiver(mSMSBroadcastReceiver, intentFilter);

        // 设置广播回调监听
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // 从短信中截取分隔文本之后的6位验证码
                String splitText = getString(R.string.pay_page_verifycode_spilt_cmcc_type);
                String flag = getString(R.string.pay_page_verifycode_flag_gugu_pay);
                // A message counts only if it contains both the split text and the flag text; the
                // six characters right after the first split text become the code, e.g. split text
                // at index 10 with length 4 gives substring(14, 20).
                if (message != null
                        && message.contains(splitText)
                        && message.contains(flag)) {
                    int start = message.indexOf(splitText);
                    int end = start + splitText.length();
                    String code = message.substring(end, end + 6);
                    mETVerifyCode.setText(code);
                }

            }
        });
    }

    /**
     * Stops future ticks only; callers reset the button themselves, as the
     * MSG_RESET_VERIFYCODE_GET_BTN case does.
     */
    private void cancelTimerTick() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startTimerTick() {

        // Counts down on the timer thread and hands each value to the UI thread through Dispatch,
        // since Android views may only be changed on the UI thread.
        TimerTask tt = new TimerTask() {
            int index = 60;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_TIMER_TICK;
                msg.obj = index;
                Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
                // The 0 tick is still sent before cancelling, so the handler sees 60 down to 0, 61
                // messages over about 60 seconds, and the last one re-enables the button.
                if (index == 0) {
                    timer.cancel();
                } else {
                    index--;
                }

            }
        };

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Zero delay and a 1000 ms period: the first tick fires at once, then one each second.
        timer.schedule(tt, 0, 1000);
    }

    /**
     * Resend requests a fresh order, which replaces orderNo, disables the button and restarts the
     * countdown; confirm needs both a typed code and an order number before calling the server.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_page_getcode_btn:
                webpay();
                mBtnGetCode.setEnabled(false);
                startTimerTick();
                break;
            case R.id.pay_page_confirm_btn:
                String code = mETVerifyCode.getEditableText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入短信验证码");
                    break;
                }
                if (TextUtils.isEmpty(orderNo)) {
                    ToastUtil.showToast("请先获取短信验证码");
                    break;
                }
                webpayconfirm(orderNo, code);
                break;
        }
    }

    /**
     * Sends the order number and code with the token kept in preferences under "ser_token"; a
     * success only logs the returned order number, a failure shows the server message as a toast.
     */
    private void webpayconfirm(String order_no, String validate_code) {
        String token = PreferenceUtils.getInstance().getString("ser_token");
        new VipModel().doWebPayConfirm(token, openPayBean.getCpCode(), order_no, validate_code, new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {

                String orderNo = order.getOrderNo();
                Log.d("open.pay", "web.pay_confirm,orderNo=" + orderNo);

            }

            @Override
            public void onFailure(IflyException e) {
                Log.e("open.pay", "web.pay_confirm,e.msg=" + e.getMessage());
                ToastUtil.showToast(e.getMessage());

            }
        });
    }

    /**
     * Requests a new order for the bean's CP code, phone and user id; the response arrives
     * asynchronously, and its order number is what the confirm button later sends.
     */
    private void webpay() {
        String token = PreferenceUtils.getInstance().getString("ser_token");

        new VipModel().doWebPayUrl(token, openPayBean.getCpCode(), openPayBean.getPhone(), openPayBean.getUserId(), new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {
                orderNo = order.getOrderNo();
                Log.d("open.pay", "web.pay,orderNo=" + orderNo);
            }

            @Override
            public void onFailure(IflyException e) {
                Log.e("open.pay", "web.pay,e.msg=" + e.getMessage());
                ToastUtil.showToast(e.getMessage());
            }
        });

    }

    /**
     * Receives countdown ticks and the other message codes on the UI thread.
     */
    HandleListener mUIHandler = new HandleListener() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_TICK:
                    try {
                        // msg.obj holds the boxed index, so its string form equal to "0" marks the
                        // last tick; any other value, e.g. 42, shows as "42s" with the button
                        // disabled.
                        String index = String.valueOf(msg.obj);
                        if (index.equals("0")) {
                            mBtnGetCode.setEnabled(true);
                            String btnText = getString(R.string.pay_page_str_get_code);
                            mBtnGetCode.setText(btnText);
                        } else {
                            mBtnGetCode.setEnabled(false);
                            String btnText = String.format(getString(R.string.pay_page_str_get_code_args), index + "s");
                            mBtnGetCode.setText(btnText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_MAKE_TIP:
                    String mMsg = (String) msg.obj;
                    ToastUtil.showToast(mMsg);
                    break;
                case MSG_RESET_VERIFYCODE_GET_BTN:
                    cancelTimerTick();
                    mBtnGetCode.setEnabled(true);
                    String resetText = getString(R.string.pay_page_str_get_code);
                    mBtnGetCode.setText(resetText);
                    break;
                case MSG_EXIT:
                    finish();
                    break;
                case MSG_POST_VERIFY_CODE_OK:
                    XYPay.getInstance().onVerifyCodePostOk();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Nulled after unregistering so a second pass cannot unregister it again; the timer is
        // then cancelled so its thread stops sending ticks to a closed screen.
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
        cancelTimerTick();
        super.onDestroy();
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getCarrier() {
        // Read from rechargeRecord, so it needs a record passed at start or set by onSuccess.
        return rechargeRecord.getCarrier();
    }

    @Override
    public String getUserId_2() {
        // Taken from the global SystemInfo field, not from the bean.
        return SystemInfo.pluginUserlID;
    }

    @Override
    public String getRechargeId() {
        return rechargeRecord.getId();
    }

    @Override
    public String getVerificationCode() {
        // Reads the live field text, which the SMS receiver may have filled in.
        return mETVerifyCode.getEditableText().toString();
    }

    /**
     * Keeps the new record for the getters; for type "sms" it sends the record's message to its
     * port at once, with no confirmation dialog, unlike the phone screen.
     */
    @Override
    public void onSuccess(RechargeRecord record) {
        rechargeRecord = record;
        if ("sms".equals(record.getType())) {
            SmsUtils.sendSms(context, record.getPort(), record.getMessage());
        }

    }

    /**
     * Left empty: this screen shows its query dialog from showConfirmSuccessView instead.
     */
    @Override
    public void showQueryRechargeStateView() {

    }

    /**
     * Broadcasts RECHARGE_SUCCESS locally before finishing; the phone input screen listens for it
     * and closes as well.
     */
    @Override
    public void onRechargeSuccess() {
        ToastUtil.showToast(R.string.recharge_success);
        Intent intent = new Intent("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onRechargeFailed() {
        hideLoadingDialog();
        showRechargeFailedDialog();
    }

    /**
     * A pending state is queried again after 2000 ms; together with the error callback this forms
     * the polling loop, which stops scheduling once the activity is destroyed.
     */
    @Override
    public void onRecharging() {
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    rechargePresenter.queryRechargeState();
                }
            }, 2000);
        }
    }

    /**
     * A failure to read the result is retried on the same 2000 ms delay as a pending state.
     */
    @Override
    public void onGetRechargeResultError() {
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    rechargePresenter.queryRechargeState();
                }
            }, 2000);
        }
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.pay_generate_order);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(IflyException e) {
        ToastUtil.showToast(e.getMessage());
    }

    @Override
    public void hideError() {

    }

    /**
     * Starts the polling loop: shows the query dialog and asks for the state once; later queries
     * come from onRecharging and onGetRechargeResultError.
     */
    @Override
    public void showConfirmSuccessView() {
        showLoadingDialog(R.string.query_recharge_state);
        rechargePresenter.queryRechargeState();
    }

    /**
     * Cannot be dismissed by touching outside; both buttons close the dialog and this screen, and
     * the positive one opens feedback first.
     */
    private void showRechargeFailedDialog() {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.recharge_failed);
        dialog.setMessage(R.string.recharge_failed_message);
        dialog.setPositiveButton(R.string.recharge_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuGuFeedBackActivity.start(context);
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.recharge_i_know, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
