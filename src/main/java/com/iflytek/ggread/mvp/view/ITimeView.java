package com.iflytek.ggread.mvp.view;

/**
 * Told when the server time can't be had.
 */
public interface ITimeView {
    void onFailure();
}
