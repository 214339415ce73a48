package com.iflytek.ggread.mvp.view;

/**
 * A screen that shows the user's balances.
 */
public interface IBalanceView extends IView {
    String getUserId_2();

    String getPhone();

    void showGuGuBalance(float balance);

    void showMiGuBalance(float balance);
}
