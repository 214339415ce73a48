package com.iflytek.ggread.mvp.view;

/**
 * A screen that signs in by SMS code.
 */
public interface ILoginView {
    String gertPhone();

    String getSMSCode();

    void SmsSuccess();

    void SmsFaild();

    void loginSuccess(String userId);

    void loginFaild();
}
