/*
 * Declares what a phone-bill recharge screen hands over (price, phone, carrier, recharge id and a
 * user value), and the callbacks for the recharge record and for each result of querying the
 * recharge's state.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.RechargeRecord;

/**
 * A screen that recharges by phone bill.
 */
public interface IRechargeView extends IView {
    String getPrice();

    String getUserId_2();

    String getPhone();

    String getCarrier();

    String getRechargeId();

    void onSuccess(RechargeRecord record);

    void showQueryRechargeStateView();

    void onRechargeSuccess();

    void onRechargeFailed();

    void onRecharging();

    void onGetRechargeResultError();
}
