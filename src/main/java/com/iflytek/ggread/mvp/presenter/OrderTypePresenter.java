/*
 * Fetches the order types offered for a book or chapter. loadOrderType passes the source, user,
 * phone, book and chapter values to PayModel.orderType and forwards the resulting list to the
 * view. A loading view is shown in onStart and hidden in onFinish, and a failure reaches the view
 * through showError with its exception.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.ArrayList;

public class OrderTypePresenter {

    private IOrderTypeView orderTypeView;
    private PayModel payModel;

    public OrderTypePresenter(IOrderTypeView orderTypeView) {
        this.orderTypeView = orderTypeView;
        this.payModel = new PayModel();
    }

    /**
     * chapterIndex is a String here, matching OrderCreationPresenter.createOrder, so the same
     * values can be passed to both calls.
     */
    public void loadOrderType(String sourceId,
                              String userId,
                              String phone,
                              String bookId,
                              String chapterIndex) {

        payModel.orderType(sourceId, userId, phone, bookId, chapterIndex, new ActionCallback<ArrayList<OrderType>>() {
            @Override
            public void onStart() {
                super.onStart();
                orderTypeView.showLoadingOrderTypeView();
            }

            @Override
            public void onResponse(ArrayList<OrderType> orderTypes) {
                orderTypeView.showOrderType(orderTypes);
            }

            @Override
            public void onFailure(IflyException e) {
                orderTypeView.showError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                orderTypeView.hideLoadingOrderTypeView();
            }
        });
    }

}
