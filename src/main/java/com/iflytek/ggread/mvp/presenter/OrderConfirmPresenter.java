/*
 * Confirms a previously created order. confirmOrder sends the source id and order id to
 * PayModel.confirmOrder and maps the callback onto the view: it shows confirm progress in onStart,
 * then a success view or a failure view carrying the exception, and hides progress in onFinish.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderConfirmView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class OrderConfirmPresenter {

    private IOrderConfirmView orderConfirmView;
    private PayModel payModel;

    public OrderConfirmPresenter(IOrderConfirmView orderConfirmView) {
        this.orderConfirmView = orderConfirmView;
        this.payModel = new PayModel();
    }

    public void confirmOrder(String sourceId, String orderId) {
        payModel.confirmOrder(sourceId, orderId, new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                orderConfirmView.showConfirmProgress();
            }

            @Override
            public void onResponse(String s) {
                // The response string is not inspected; any successful response counts as a
                // confirmed order.
                orderConfirmView.showConfirmSuccessView();
            }

            @Override
            public void onFailure(IflyException e) {
                orderConfirmView.showConfirmFailedView(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                orderConfirmView.hideProgress();
            }
        });
    }
}
