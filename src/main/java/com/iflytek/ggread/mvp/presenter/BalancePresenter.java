/*
 * Fetches the user's balance from two sources, MiGu and GuGu, through PayModel and pushes each
 * result to an IBalanceView. The user ID and phone number are pulled from the view at the moment
 * of each request.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * 账户余额的Presenter
 */

public class BalancePresenter {

    /**
     * Supplies the request parameters and receives both balances and any errors.
     */
    private IBalanceView balanceView;
    private PayModel payModel;

    public BalancePresenter(IBalanceView balanceView) {
        this.balanceView = balanceView;
        payModel = new PayModel();
    }


    public void balanceMiGu() {

        // getUserId_2 and getPhone are read when the request starts, so the view must already hold
        // the user's details at that point.
        payModel.balanceMiGu(balanceView.getUserId_2(), balanceView.getPhone(), new ActionCallback<Float>() {
            @Override
            public void onStart() {
                // onStart and onFinish only delegate to the base callback, so no loading state is
                // shown for balance requests.
                super.onStart();
            }

            @Override
            public void onResponse(Float balance) {
                // The balance may be NaN when the response lacks a numeric "ticket", as described
                // for MiGuBalanceParser.
                balanceView.showMiGuBalance(balance);
            }

            @Override
            public void onFailure(IflyException error) {
                // Failures from both balance requests go to the same showError, so the view cannot
                // tell which source failed.
                balanceView.showError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    public void balanceGuGu() {

        // Same flow as balanceMiGu, except that the result goes to showGuGuBalance.
        payModel.balanceGuGu(balanceView.getUserId_2(), balanceView.getPhone(), new ActionCallback<Float>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Float balance) {
                balanceView.showGuGuBalance(balance);
            }

            @Override
            public void onFailure(IflyException error) {
                balanceView.showError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
