/*
 * Fetches the account balance for the view's user with the stored service token and hands either
 * the result or the error back to the view. The view is given in the constructor and supplies both
 * the user id and the result callbacks, while the model created here performs the request.
 */
package com.iflytek.business.vipprivilege.presenter;

import android.content.Context;

import com.iflytek.business.vipprivilege.bean.AccountInfo;
import com.iflytek.business.vipprivilege.model.AccountModel;
import com.iflytek.business.vipprivilege.view.IAccountView;
import com.iflytek.business.vipprivilege.view.ISerRegisterView;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * 账户余额的Presenter
 */
public class AccountPresenter {
    int     count;
    IAccountView                view;
    AccountModel                model;
    ISerRegisterView            vipRegisterView;
    Context                     context;

    /**
     * Presenter
     * @param view
     */
    public AccountPresenter(IAccountView view) {
        this.view = view;
        model = new AccountModel();
    }

    /**
     *  获取账户余额
     */
    public void getAccountInfo() {
        String token = PreferenceUtils.getInstance().getString("ser_token");
        // A missing or empty token never reaches the model: the view gets an immediate failure
        // with code "404", so a token must already be stored under "ser_token" before this is
        // called.
        if (null == token || 0 == token.length()) {
            IflyException error = new IflyException("404", "未获取到有效");
            view.onGetAccountInfoFailed(error);
        } else {
            model.getAccountInfo(token, view.getUsrId(), new ActionCallback<AccountInfo>() {
                @Override
                public void onResponse(AccountInfo info) {
                    view.onGetAccountInfoSuccess(info);
                }

                @Override
                public void onFailure(IflyException IflyException) {
                    view.onGetAccountInfoFailed(IflyException);
                }
            });
        }
    }
}
