/*
 * Requests a payment token for a phone number. getToken passes the phone number to
 * PayModel.getToken, shows a loading view in onStart and hides it in onFinish. On success it hands
 * the returned string to showTokenSuccessView; on failure it calls showTokenFailedView without the
 * exception.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class TokenPresenter {

    private ITokenView tokenView;
    private PayModel payModel;

    /**
     * The constructor parameter named tokenPresenter is the view, and it is stored as tokenView.
     */
    public TokenPresenter(ITokenView tokenPresenter) {
        this.tokenView = tokenPresenter;
        this.payModel = new PayModel();
    }

    public void getToken(String phone) {
        payModel.getToken(phone, new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                tokenView.showTokenLoadingView();
            }

            @Override
            public void onResponse(String s) {
                tokenView.showTokenSuccessView(s);
            }

            @Override
            public void onFailure(IflyException e) {
                tokenView.showTokenFailedView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                tokenView.hideTokenLoadingView();
            }
        });
    }
}
