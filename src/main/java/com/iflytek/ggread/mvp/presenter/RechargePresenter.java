/*
 * Starts a phone-bill recharge and later polls its state. recharge sends the price, user id, phone
 * number and carrier from the view to PayModel.recharge and passes the resulting RechargeRecord to
 * onSuccess. queryRechargeState asks for the state of the recharge id the view holds and maps the
 * answer to success, failure or still in progress. Both methods read their inputs from the view at
 * call time.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class RechargePresenter {

    private IRechargeView rechargeView;
    private PayModel payModel;

    public RechargePresenter(IRechargeView rechargeView) {
        this.rechargeView = rechargeView;
        this.payModel = new PayModel();
    }

    public void recharge() {
        payModel.recharge(rechargeView.getPrice(),
                          rechargeView.getUserId_2(),
                          rechargeView.getPhone(),
                          rechargeView.getCarrier(),
                          new ActionCallback<RechargeRecord>() {
            @Override
            public void onStart() {
                super.onStart();
                rechargeView.showProgress();
                // Any error shown by an earlier attempt is hidden as the new request starts.
                rechargeView.hideError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                rechargeView.hideProgress();
            }

            @Override
            public void onResponse(RechargeRecord rechargeRecord) {
                rechargeView.onSuccess(rechargeRecord);
            }

            @Override
            public void onFailure(IflyException e) {
                rechargeView.showError(e);
            }
        });
    }

    public void queryRechargeState() {
        payModel.queryRechargeState(rechargeView.getRechargeId(), new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                rechargeView.showQueryRechargeStateView();
            }

            @Override
            public void onResponse(String s) {
                // The state string decides the outcome: "1" is success, "2" is failure, and every
                // other value, including null, is treated as still recharging. For example, a
                // response of "0" leads to onRecharging.
                if ("1".equals(s)) {
                    rechargeView.onRechargeSuccess();
                } else if ("2".equals(s)) {
                    rechargeView.onRechargeFailed();
                } else {
                    rechargeView.onRecharging();
                }
            }

            @Override
            public void onFailure(IflyException e) {
                rechargeView.onGetRechargeResultError();
            }
        });
    }
}
