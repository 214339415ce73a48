package com.iflytek.ggread.mvp.view;

/**
 * A screen that waits for the recharge token.
 */
public interface ITokenView {
    void showTokenLoadingView();

    void showTokenSuccessView(String token);

    void showTokenFailedView();

    void hideTokenLoadingView();
}
