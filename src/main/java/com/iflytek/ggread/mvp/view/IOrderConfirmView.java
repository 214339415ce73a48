package com.iflytek.ggread.mvp.view;

import com.iflytek.lab.exception.IflyException;

/**
 * A screen that confirms an order.
 */
public interface IOrderConfirmView {
    void showConfirmProgress();

    void showConfirmSuccessView();

    void showConfirmFailedView(IflyException e);

    void hideProgress();
}
