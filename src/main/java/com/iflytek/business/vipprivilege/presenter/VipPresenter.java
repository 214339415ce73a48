/*
 * Drives the VIP screen: it registers the service token, loads privileges and balance, polls
 * payment status, and starts one of three ways to pay for a chosen VIP item (web page, SMS, or a
 * carrier purchase SDK). Every request reads the token stored under "ser_token", so a token must
 * already be stored for them to send one. User id, phone, code and order number are read from the
 * view at call time. Results go back through IVipView, except registration, which reports to
 * ISerRegisterView, and the SMS and SDK flows, which show their own dialog or toast.
 */
package com.iflytek.business.vipprivilege.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.bean.Order;
import com.iflytek.business.vipprivilege.bean.PayInfo;
import com.iflytek.business.vipprivilege.bean.Vip;
import com.iflytek.business.vipprivilege.model.VipModel;
import com.iflytek.business.vipprivilege.view.ISerRegisterView;
import com.iflytek.business.vipprivilege.view.IVipView;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.helper.YDMMPayHelper;
import com.iflytek.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * VIP相关的Presenter
 */
public class VipPresenter {

    private static String TAG_YDMM_SDL = "YDMM SDK";

    IVipView            vipView;
    /**
     * Only registerVipSer reports to this view.
     */
    ISerRegisterView    vipRegisterView;
    VipModel            vipModel;
    /**
     * Remaining payment-status retries; getPayInfo sets it and retryCallback decrements it, so a
     * new getPayInfo call restarts the budget.
     */
    int                 count;
    /**
     * Used to build the SMS confirmation dialog, to send the SMS and to start the SDK purchase.
     */
    Context             context;

    public VipPresenter(IVipView view , ISerRegisterView registerView , Context context) {
        vipView = view;
        vipRegisterView = registerView;
        vipModel = new VipModel();
        this.context = context;
    }

    /**
     * 注册VIP服务
     */
    public void registerVipSer() {
        // This reads the same key the callback below writes, so after the first successful fetch
        // every later call skips the network.
        String token = PreferenceUtils.getInstance().getString("ser_token");

        // 如果存在token，直接就返回给view，不再做网络请求
        if (null != token && 0 != token.length()) {
            vipRegisterView.onVipSerRegisterSuccess();
        } else {
            vipModel.getVipSerToken(new ActionCallback<String>(){
                @Override
                public void onResponse(String token) {
                    if (null != token) {
                        PreferenceUtils.getInstance().putString("ser_token" , token);
                    }
                    vipRegisterView.onVipSerRegisterSuccess();
                }

                @Override
                public void onFailure(IflyException IflyException) {
                    // 获取token失败时不做处理
                }
            });
        }
    }

    /**
     * 获取vip列表
     */
    public void getVipPrivileges() {
        String token = PreferenceUtils.getInstance().getString("ser_token");
        // Privileges are requested with the stored token whatever its value; success and failure
        // go straight to the view.
        vipModel.getVipPrivileges(token , new ActionCallback<Vip>() {
            @Override
            public void onResponse(Vip info) {
                vipView.onVipsGetSuccess(info);
            }

            @Override
            public void onFailure(IflyException IflyException) {
                vipView.onVipsGetFailed(IflyException);
            }
        });
    }

    /**
     * 获取支付信息
     */
    public void getPayInfo(){
        String token = PreferenceUtils.getInstance().getString("ser_token");
        // The polling budget is taken from the view once per call; for example, a count of 2
        // allows up to three requests in all before an "unknown" result is passed on.
        count = vipView.getRetryCount();
        // The same callback field is reused for every retry, so all polls of one call share count.
        vipModel.getPayInfo(token, vipView.getOrderNo(), retryCallback);
    }

    /**
     * 轮询支付结果的callback
     */
    final ActionCallback<PayInfo> retryCallback = new ActionCallback<PayInfo>() {
        @Override
        public void onResponse(PayInfo info) {
            String token = PreferenceUtils.getInstance().getString("ser_token");
            // 当拿到的结果为unknown，且重试次数没有用完，就继续调用接口
            if((info.getResult()).equals("unknown") && count > 0 ){
                count--;
                // The order number is read from the view again on each retry, so it must stay the
                // same while polling.
                vipModel.getPayInfo(token, vipView.getOrderNo(), retryCallback);
            } else {
                vipView.onGetPayInfoSuccess(info);
            }
        }

        @Override
        public void onFailure(IflyException IflyException) {
            // A failure at any poll ends the polling and leaves count as it is.
            vipView.onGetPayInfoFailed(IflyException);
        }
    };

    /**
     * 获取账户余额
     */
    public void getAccountInfo() {
        String token = PreferenceUtils.getInstance().getString("ser_token");
        // The stored token is passed on without an empty check, and both outcomes go directly to
        // the view.
        vipModel.getAccountInfo(token, vipView.getUsrId(), new ActionCallback<AccountInfo>() {
            @Override
            public void onResponse(AccountInfo info) {
                vipView.onGetAccountInfoSuccess(info);
            }

            @Override
            public void onFailure(IflyException IflyException) {
                vipView.onGetAccountInfoFailed(IflyException);
            }
        });
    }

    /**
     * Requests a wap-payment order with the view's cp code, phone and user id; unlike doWebPayUrl,
     * no price is added to the returned order.
     */
    public void getWapPayUrl(){
        String token = PreferenceUtils.getInstance().getString("ser_token");
        vipModel.getWapPayUrl(token, vipView.getCpCode(), vipView.getPhone(), vipView.getUsrId(), new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {
                vipView.onGetWapPayUrlSuccess(order);
            }

            @Override
            public void onFailure(IflyException IflyException) {
                vipView.onGetWapPayUrlFailed(IflyException);
            }
        });
    }

    /**
     * 请求网页支付相关的接口
     */
    public void doWebPayUrl(final Vip.VipItem item){
        String token = PreferenceUtils.getInstance().getString("ser_token");
        vipModel.doWebPayUrl(token, vipView.getCpCode(), vipView.getPhone(), vipView.getUsrId(), new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {
                // 注入价格，供客户端使用
                order.setPrice("" + item.getPrice());
                // The order carries the item's price as given, turned into a string, with no
                // division by 100.
                vipView.onDoWebPayUrlSuccess(order);
            }

            @Override
            public void onFailure(IflyException IflyException) {
                vipView.onDoWebPayUrlFailed(IflyException);
            }
        });
    }

    /**
     * 请求短信计费相关的接口
     */
    public void doSmsPayUrl(final Vip.VipItem item) {
        final String token = PreferenceUtils.getInstance().getString("ser_token");
        // This sends the same kind of order request as the web path, but the response carries an
        // SMS port and text that the user must confirm in a dialog before anything is sent.
        vipModel.doSmsPay(token, vipView.getCpCode(), vipView.getPhone(), vipView.getUsrId(), new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {

                // 注入价格，供客户端使用
                order.setPrice("" + item.getPrice());

                // 获取短信的端口和短信内容
                final String smsContext = order.getSmsContent();
                final String smsPort = order.getSmsPort();

                final AlertDialog dialog = new AlertDialog(context);
                dialog.setTitle(R.string.send_sms_title);
                // The message shows the price divided by 100, while the order keeps the undivided
                // value.
                dialog.setMessage(GuGuApp.getApp().getString(R.string.send_sms_message, "" + item.getPrice()/100));
                dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.send_sms, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Log.d("open pay" , "smsPort=" + smsPort + ",smsContext=" + smsContext);
                        // The SMS is sent only after the positive button is pressed, and the view
                        // is not called back, so the new VIP state appears only when the page is
                        // opened again.
                        SmsUtils.sendSms(context, smsPort, smsContext);
                        ToastUtil.showToast("已发送短信，请按短信内容完成后续操作即可完成订购，完成订购后重新进入Vip页面可刷新VIP状态！");
                    }
                });
                dialog.setHighlight(0);
                // Touches outside the dialog do not close it, so the user has to choose one of its
                // buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onFailure(IflyException IflyException) {
                // Order failures on the SMS, web and SDK paths all go to the view's web-pay
                // failure callback.
                vipView.onDoWebPayUrlFailed(IflyException);
            }
        });
    }

    /**
     * 请求移动OSDK计费相关的接口
     */
    public void doSdkPayUrl(final Vip.VipItem item){
        String token = PreferenceUtils.getInstance().getString("ser_token");
        // The callback built below captures the item, so its price and carrier code are available
        // when the order arrives.
        vipModel.doOsdkPay(token, vipView.getCpCode(), vipView.getPhone(), vipView.getUsrId(), ydmmActionCallBack(item));
    }

    /**
     * 保留订单号前4位，其余部分转换为十六进制
     */
    private String ydmmOrderNoTo16(String orderNo){
        // Keeps the first four characters and rewrites the rest, read as a decimal long, in
        // lower-case hex; for example, "AB01255" gives "AB01" + "ff" = "AB01ff". The order number
        // needs at least four characters followed by digits that fit a long, or this throws; in
        // the callback below, that exception is caught and logged.
        return orderNo.substring(0 , 4) + Long.toHexString(Long.valueOf(orderNo.substring(4)));
    }

    /**
     * Builds the SDK-path order callback: on success it adds the price and starts the carrier
     * purchase with the converted order number, and on failure it reports to the view.
     */
    private ActionCallback<Order> ydmmActionCallBack(final Vip.VipItem item) {
        return new ActionCallback<Order>() {
            @Override
            public void onResponse(Order order) {
                // 注入价格，供客户端使用
                order.setPrice("" + item.getPrice());

                // Any exception in this block, including one from the order-number conversion, is
                // logged and dropped, so the view gets no failure callback.
                try {
                    Log.d(YDMMPayHelper.TAG_YDMM_PAY ,
                            "carrierCode=" + item.getCarrierCode() +
                                    ",orderNo=" + order.getOrderNo() +
                                    ",orderNoHandled=" + ydmmOrderNoTo16(order.getOrderNo())
                    );
                    // The purchase SDK receives the converted order number, not the raw one; the
                    // log above records both so the two can be matched.
                    Purchase.getInstance().order(context, item.getCarrierCode() , 1 ,
                            ydmmOrderNoTo16(order.getOrderNo()) ,
                            true, new OnPurchaseListener() {
                        @Override
                        public void onAfterApply() {
                        }

                        @Override
                        public void onAfterDownload() {
                        }

                        @Override
                        public void onBeforeApply() {
                        }

                        @Override
                        public void onBeforeDownload() {
                        }

                        /**
                         * 支付的回调
                         * @param  paycode 计费代码
                         */
                        @Override
                        public void onBillingFinish(String paycode, HashMap arg1) {
                            // Each result entry is printed to standard output, then the whole map
                            // is logged and the pay code is shown as a toast; the view is not told
                            // the outcome.
                            Iterator iter = arg1.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                System.out.println(entry.getKey() + "=" + entry.getValue());
                            }
                            Log.d(YDMMPayHelper.TAG_YDMM_PAY ,"onBillingFinish,s=" + paycode + arg1.toString());
                            ToastUtil.showToast(paycode);
                        }

                        @Override
                        public void onInitFinish(String paycode) {
                            Log.d(YDMMPayHelper.TAG_YDMM_PAY ,"onInitFinish,s=" + paycode);
                        }

                        @Override
                        public void onQueryFinish(String paycode, HashMap arg1) {
                            // Query results are only printed and logged, so nothing reaches the
                            // view or the user.
                            Iterator iter = arg1.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                System.out.println(entry.getKey() + "=" + entry.getValue());
                            }
                            Log.d(YDMMPayHelper.TAG_YDMM_PAY ,"onQueryFinish,s=" + paycode + arg1.toString());
                        }

                        @Override
                        public void onUnsubscribeFinish(String code) {
                        }
                    });
                } catch (Exception e) {
                    Log.e("VipPresenter","exception,msg=" + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(IflyException IflyException) {
                vipView.onDoWebPayUrlFailed(IflyException);
            }
        };
    }
}
