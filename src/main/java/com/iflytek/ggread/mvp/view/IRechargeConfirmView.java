package com.iflytek.ggread.mvp.view;

/**
 * A screen that confirms a recharge by its verify code.
 */
public interface IRechargeConfirmView extends IView {
    String getRechargeId();

    String getVerificationCode();

    void showConfirmSuccessView();
}
