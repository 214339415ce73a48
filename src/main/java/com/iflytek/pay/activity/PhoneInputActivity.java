/*
 * Collects the phone number for a payment, prefilled from the stored number, and hands off to the
 * verification-code confirm screen when Next is tapped. As the view of a RechargePresenter it also
 * acts on a recharge record by its type: it confirms and sends an SMS, opens a web page, or opens
 * the confirm screen with the record. Pending or unreadable recharge states are queried again
 * every two seconds while the screen is alive. A local RECHARGE_SUCCESS broadcast, sent by either
 * payment screen on success, closes this one; its receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.iflytek.pay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBrowserActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.presenter.RechargePresenter;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.beans.OpenPayBean;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;

public class PhoneInputActivity extends GuGuBaseActivity implements IRechargeView {

    private static final String TAG = PhoneInputActivity.class.getSimpleName();
    private EditText phoneView;
    private String price;
    private RechargePresenter presenter;
    private String rechargeId;
    /**
     * Null when started with a price alone; whether it is present decides which confirm-screen
     * start method is used.
     */
    private OpenPayBean openPayBean;

    /**
     * The price string is kept exactly as given and shown in the SMS dialog text.
     */
    public static void start(Activity activity, String price) {
        Intent intent = new Intent(activity, PhoneInputActivity.class);
        intent.putExtra("com.iflytek.read.PAY_PRICE", price);
        activity.startActivity(intent);
    }

    /**
     * Stores the bean's raw price as a string, so a bean price of 500 gives "500" here.
     */
    public static void start(Activity activity, OpenPayBean openPayBean) {
        Intent intent = new Intent(activity, PhoneInputActivity.class);
        intent.putExtra("openPayBean", openPayBean);
        intent.putExtra("com.iflytek.read.PAY_PRICE", "" + openPayBean.getPrice());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_pay_china_mobile_activity);
        initView();
        presenter = new RechargePresenter(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void initView() {
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.phone_input_activity_title);
        phoneView = (EditText) findViewById(R.id.account_id_input);
        // Prefilled from the phone number kept in IflySetting; the user may edit it, and getPhone
        // reads the live text.
        phoneView.setText(IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM"));
        price = getIntent().getStringExtra("com.iflytek.read.PAY_PRICE");
        openPayBean = (OpenPayBean) getIntent().getSerializableExtra("openPayBean");
    }

    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.pay_page_next_btn:
                // Started with the price alone, the confirm screen pays that price by CP code 0000.
                if (openPayBean == null) {
                    PayConfirmActivity.start(this, getPhone(), getPrice(), null);
                    break;
                }
                // The typed phone replaces the bean's phone before the handoff; the price passed
                // on is the bean's price over 100, so 500 becomes "5.0", while getPrice() still
                // returns "500".
                openPayBean.setPhone(getPhone());
                PayConfirmActivity.start(this, getPhone(), openPayBean, "" + openPayBean.getPrice() / 100f, null);
                break;
            case R.id.banner_migu:
                // Opens the banner's web page in the in-app browser.
                GuGuBrowserActivity.start(this, "http://wap.cmread.com/r/");
                break;
        }
    }


    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getPhone() {
        return phoneView.getEditableText().toString();
    }

    @Override
    public String getCarrier() {
        // The carrier is fixed for this screen.
        return "mobile";
    }

    @Override
    public String getUserId_2() {
        return SystemInfo.pluginUserlID;
    }

    @Override
    public String getRechargeId() {
        return rechargeId;
    }

    /**
     * Keeps the record id for getRechargeId, then branches on the record type; any type other than
     * the three below does nothing.
     */
    @Override
    public void onSuccess(final RechargeRecord record) {
        Logging.d(TAG, record.toString());
        rechargeId = record.getId();
        if ("sms".equals(record.getType())) {  //短信支付：由用户确认后发送短信，并查询充值状态
            final AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(R.string.send_sms_title);
            dialog.setMessage(getString(R.string.send_sms_message, price));
            dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Polling starts only after the user agrees and the SMS is sent; cancelling sends
            // nothing and starts no queries.
            dialog.setPositiveButton(R.string.send_sms, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SmsUtils.sendSms(context, record.getPort(), record.getMessage());
                    presenter.queryRechargeState();
                }
            });
            dialog.setHighlight(0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if ("wap".equals(record.getType())) {
            GuGuBrowserActivity.start(this, record.getUrl());
        } else if ("verifycode".equals(record.getType())) {
            // Passes the raw price string, not divided by 100 as the Next button does.
            PayConfirmActivity.start(this, getPhone(), openPayBean, getPrice(), record);
        }
    }

    /**
     * Shows the query dialog while the presenter checks the recharge state.
     */
    @Override
    public void showQueryRechargeStateView() {
        showLoadingDialog(R.string.query_recharge_state);
    }

    @Override
    public void onRechargeSuccess() {
        ToastUtil.showToast(R.string.recharge_success);
        Intent intent = new Intent("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Leaves this screen open, unlike the confirm screen's failure handling.
     */
    @Override
    public void onRechargeFailed() {
        showRechargeFailedDialog();
    }

    /**
     * Same 2000 ms polling loop as the confirm screen, with no new query scheduled once the
     * activity is destroyed.
     */
    @Override
    public void onRecharging() {
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    presenter.queryRechargeState();
                }
            }, 2000);
        }
    }

    @Override
    public void onGetRechargeResultError() {
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    presenter.queryRechargeState();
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
     * The positive button opens feedback and leaves the dialog showing; only the negative button
     * dismisses it, and neither one finishes the screen.
     */
    private void showRechargeFailedDialog() {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.recharge_failed);
        dialog.setMessage(R.string.recharge_failed_message);
        dialog.setPositiveButton(R.string.recharge_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuGuFeedBackActivity.start(context);
            }
        });
        dialog.setNegativeButton(R.string.recharge_i_know, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Closes this screen when either payment screen reports success through the local broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the receiver does not outlive the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
