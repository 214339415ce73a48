package com.iflytek.ggread.mvp.view;

/**
 * A screen that creates an order.
 */
public interface IOrderCreationView extends IView {
    void showConfirmView(String orderId);

    void showCreationFailedView();
}
