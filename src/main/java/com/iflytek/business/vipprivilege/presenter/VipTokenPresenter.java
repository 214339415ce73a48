/*
 * Makes sure a service token is stored under "ser_token" and tells the register view once it is.
 * If a non-empty token is already stored, the call ends at once; otherwise the model fetches one,
 * and the result is saved before the view is told, so later presenters reading the same key find
 * it.
 */
package com.iflytek.business.vipprivilege.presenter;

import android.content.Context;

import com.iflytek.business.vipprivilege.model.TokenModel;
import com.iflytek.business.vipprivilege.view.ISerRegisterView;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * VIP相关的Presenter
 */
public class VipTokenPresenter {


    ISerRegisterView registerView;
    TokenModel         tokenModel;
    int                 count;
    Context             context;

    public VipTokenPresenter(ISerRegisterView view) {
        registerView = view;
        tokenModel = new TokenModel();
    }

    /**
     * 注册VIP服务
     */
    public void registerVipSer() {
        String token = PreferenceUtils.getInstance().getString("ser_token");

        // 如果存在token，直接就返回给view，不再做网络请求
        if (null != token && 0 != token.length()) {
            registerView.onVipSerRegisterSuccess();
        } else {
            tokenModel.getToken(new ActionCallback<String>(){
                @Override
                public void onResponse(String token) {
                    // A null token is not saved, yet the view is still told the registration
                    // succeeded.
                    if (null != token) {
                        PreferenceUtils.getInstance().putString("ser_token" , token);
                    }
                    registerView.onVipSerRegisterSuccess();
                }

                @Override
                public void onFailure(IflyException IflyException) {
                    // 获取token失败时不做处理
                }
            });
        }
    }
}
