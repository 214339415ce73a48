/*
 * Creates a payment order and hands its id to the view for confirmation. createOrder forwards the
 * six order parameters unchanged to PayModel.createOrder, showing progress in onStart and hiding
 * it in onFinish. On success the returned string is treated as the new order id and passed to
 * showConfirmView; on failure the view gets showCreationFailedView without the exception.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderCreationView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class OrderCreationPresenter {

    private IOrderCreationView orderCreationView;
    private PayModel payModel;

    public OrderCreationPresenter(IOrderCreationView orderCreationView) {
        this.orderCreationView = orderCreationView;
        this.payModel = new PayModel();
    }

    public void createOrder(String sourceId,
                            String userId,
                            String phone,
                            String bookId,
                            String chapterIndex,
                            String orderType) {

        payModel.createOrder(sourceId,
                             userId,
                             phone,
                             bookId,
                             chapterIndex,
                             orderType,
                             new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                orderCreationView.showProgress();
            }

            @Override
            public void onResponse(String orderId) {
                // This id is the same kind of value that OrderConfirmPresenter.confirmOrder takes
                // as its orderId, which links order creation to order confirmation.
                orderCreationView.showConfirmView(orderId);
            }

            @Override
            public void onFailure(IflyException e) {
                orderCreationView.showCreationFailedView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                orderCreationView.hideProgress();
            }
        });
    }

}
