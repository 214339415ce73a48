/*
 * Offers four recharge amounts; each click records an amount and its cp code, then shows a long
 * toast. A local receiver for the recharge-success action adds the recorded amount to PayModel's
 * local balance and sends the sum to the server, storing it locally only once the server responds.
 * WapPayUrlPresenter reads getPhone and getCpCode and reports back either a page address, which
 * opens in GuGuBrowserActivity, or an error whose message is shown as a toast.
 */
package com.iflytek.ggread.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.adapter.PayGridAdapter;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.WapPayUrlPresenter;
import com.iflytek.ggread.mvp.view.IWapPayUrlView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.ToastUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.setting.IflySetting;

public class GuGuRechargeActivity extends GuGuBaseActivity implements IWapPayUrlView, View.OnClickListener {
    private static final String TAG = GuGuRechargeActivity.class
            .getSimpleName();

    GuGuTitleView titleView;
    PayGridAdapter adapter;
    WapPayUrlPresenter presenter;
    String cpCode;
    /**
     * Amount from the last price click; it stays 0 until a button is tapped, so a recharge-success
     * broadcast before any click re-sends the unchanged local balance.
     */
    int rechargeBalance;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuGuRechargeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_recharge);

        // The presenter calls back into this view both for its inputs and for its results.
        presenter = new WapPayUrlPresenter(this);

        titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setTitle(R.string.gugu_activity_title);
        titleView.setOnTitleViewClickListener(this);

        findViewById(R.id.btn_price_1).setOnClickListener(this);
        findViewById(R.id.btn_price_2).setOnClickListener(this);
        findViewById(R.id.btn_price_3).setOnClickListener(this);
        findViewById(R.id.btn_price_4).setOnClickListener(this);

        // Paired with the unregister in onDestroy; GuGuPurchaseActivity listens for the same
        // action to refresh its shown balance.
        IntentFilter filter = new IntentFilter("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void initPaySDK() {
    }

    private void getPayList() {
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    interface OnDialogResult {

        void onDialogResult(String result);

    }

    /**
     * Builds a platform dialog around a single EditText; the positive button passes the typed
     * text, possibly empty, to the callback when one is given, and touches outside the dialog do
     * not cancel it.
     */
    private void showEditTextDialog(String title,
                                    final OnDialogResult onDialogResult) {
        final EditText inputET = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setView(inputET)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = inputET.getText().toString();
                        if (onDialogResult != null) {
                            onDialogResult.onDialogResult(content);
                        }
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * For example, a local balance of 200 after tapping the second button gives 200 + 1000 = 1200,
     * sent through updateBalance for the current user; the local value becomes 1200 only in
     * onResponse, and a failure leaves it at 200.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final PayModel model = new PayModel();
            final int balance = model.getLocalBalance() + rechargeBalance;
            PayModel payModel = new PayModel();
            payModel.updateBalance(SystemInfo.pluginUserlID, String.valueOf(balance), new RequestJSONCallback<String>() {
                @Override
                public void onResponse(String s) {
                    model.setLocalBalance(balance);
                    Logging.d(TAG, "balance:" + balance);
                }

                @Override
                public void onFailure(GuGuException e) {

                }
            });
        }
    };

    @Override
    public void onClick(View v) {

        // Each button sets an amount and its matching cp code string; any other id leaves both as
        // they were.
        switch (v.getId()) {
            case R.id.btn_price_1:
                rechargeBalance = 10;
                cpCode = getString(R.string.cp_code_1);
                break;
            case R.id.btn_price_2:
                rechargeBalance = 1000;
                cpCode = getString(R.string.cp_code_2);
                break;
            case R.id.btn_price_3:
                rechargeBalance = 1500;
                cpCode = getString(R.string.cp_code_3);
                break;
            case R.id.btn_price_4:
                rechargeBalance = 2000;
                cpCode = getString(R.string.cp_code_4);
                break;
        }
        Toast.makeText(this, "功能尚未开通，敬请期待！", Toast.LENGTH_LONG).show();
    }

    @Override
    public String getPhone() {
        return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
    }

    /**
     * Returns null until a price button has been tapped.
     */
    @Override
    public String getCpCode() {
        return cpCode;
    }

    @Override
    public void onGetUrlSuccess(String url) {
        GuGuBrowserActivity.start(this, url);
    }

    @Override
    public void onGetUrlFailed(GuGuException e) {
        ToastUtil.showToast(e.getMessage());
    }

    @Override
    public void showProgress() {
        showLoadingDialog(true);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(IflyException e) {

    }

    @Override
    public void hideError() {

    }
}
