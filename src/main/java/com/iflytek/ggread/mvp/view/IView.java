package com.iflytek.ggread.mvp.view;

import com.iflytek.lab.exception.IflyException;

/**
 * A screen that loads: its progress and error views.
 */
public interface IView {
    void showProgress();

    void hideProgress();

    void showError(IflyException e);

    void hideError();
}
