/*
 * Obtains a recharge page URL for the phone number the IRechargeView supplies, then passes the URL
 * or the error back to that view.
 */
package com.iflytek.business.migucontent.presenter;

import com.iflytek.business.migucontent.model.BookModel;
import com.iflytek.business.migucontent.view.IRechargeView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class RechargePresenter {
    IRechargeView view;
    BookModel bookModel;

    public RechargePresenter(IRechargeView v) {
        this.view = v;
        bookModel = new BookModel();
    }

    public void getRechargeUrl() {
        bookModel.getRechargeUrl(view.getPhone(), new ActionCallback<String>() {
            @Override
            public void onResponse(String url) {
                // The URL may be null or empty, because ChargeUrlParser returns it unchecked.
                view.setRechargeUrl(url);
            }

            @Override
            public void onFailure(IflyException e) {
                view.onGetRechargeUrlFailed(e);
            }
        });
    }
}
