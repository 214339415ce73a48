/*
 * Confirms a recharge with a verification code. confirm reads the recharge id and the code from
 * the view, sends them to PayModel.confirmRecharge and reports progress, success or the error back
 * to the view. Progress is shown in onStart and hidden in onFinish.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IRechargeConfirmView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * 充值确认的Presenter
 *
 */

public class RechargeConfirmPresenter {

    private IRechargeConfirmView rechargeConfirmView;
    private PayModel payModel;

    public RechargeConfirmPresenter(IRechargeConfirmView rechargeConfirmView) {
        this.rechargeConfirmView = rechargeConfirmView;
        this.payModel = new PayModel();
    }

    public void confirm() {
        payModel.confirmRecharge(rechargeConfirmView.getRechargeId(),
                rechargeConfirmView.getVerificationCode(),
                new ActionCallback() {
            @Override
            public void onStart() {
                super.onStart();
                rechargeConfirmView.showProgress();
            }

            @Override
            public void onResponse(Object o) {
                rechargeConfirmView.showConfirmSuccessView();
            }

            @Override
            public void onFailure(IflyException e) {
                rechargeConfirmView.showError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                rechargeConfirmView.hideProgress();
            }
        });
    }

}
