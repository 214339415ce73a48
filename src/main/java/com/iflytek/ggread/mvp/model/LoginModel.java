/*
 * Requests a login SMS code for a phone, then logs in with that phone and code against the plugin
 * server; both calls are signed and queued, and they report through the caller's callback.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.callback.ActionCallback;

/**
 * 登录Model
 */
public class LoginModel {
    /**
     * 加载短信验证码
     * @param phone
     */
    public void loadSMSCode(String phone,ActionCallback<String> callback ){
        String URL = VersionInfo.PLUGIN_SERVER_URL
                + "app/user/getidentifycode.ajax";
         RequestManager.newInstance().post().url(URL).addParams("phonenum",phone).signature(true).parser(null).enqueue(callback);
    }
    /**
     * 登录
     */
    public void login(String phone,String smsCode,ActionCallback<String> callback){
        String URL = VersionInfo.PLUGIN_SERVER_URL
                + "app/user/login.ajax";
        // Sent as a GET while the code request is a POST; both pass a null parser.
        RequestManager.newInstance().get().url(URL).addParams("phonenum",phone).addParams("code",smsCode).signature(true).parser(null).enqueue(callback);
    }
}
