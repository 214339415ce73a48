/*
 * Drives a phone-number login in two steps. getSmsCode asks LoginModel to send a verification code
 * to the phone number read from the view, and login later sends that phone number together with
 * the code the user typed. Each step reports back through the view and writes trace lines to
 * standard output: SmsSuccess or SmsFaild for the code, and loginSuccess or loginFaild for the
 * login.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.LoginModel;
import com.iflytek.ggread.mvp.view.ILoginView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class LoginPersenter {
    ILoginView loginView;
    LoginModel loginModel;

    public LoginPersenter(ILoginView loginView){
        this.loginView = loginView;
        this.loginModel = new LoginModel();
    }

    public void getSmsCode() {
        // The phone number is read through gertPhone when the request is built, so getSmsCode must
        // be called after the user has entered it.
        loginModel.loadSMSCode(loginView.gertPhone(), new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                System.out.println("-----sms ---onStart  ");
            }

            @Override
            public void onResponse(String s) {
                if(loginView != null){
                    loginView.SmsSuccess();
                    System.out.println("-----sms ---result  " + s);
                }
            }

            @Override
            public void onRawResponse(String result) {
                // Success is signalled from both the parsed-response callback and the raw-response
                // callback, and each one calls SmsSuccess.
                if(loginView != null){
                    loginView.SmsSuccess();
                    System.out.println("-----sms ---result  " + result);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                if(loginView != null){
                    loginView.SmsFaild();
                    System.out.println("-----sms --- onFailure ");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                System.out.println("-----sms --- onFinish ");
            }
        });
    }

    public void login() {
        // The code sent here is the one the user entered after getSmsCode; it is read through
        // getSMSCode at call time.
        loginModel.login(loginView.gertPhone(),
                         loginView.getSMSCode(),
                         new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(String s) {
                if(loginView != null){
                    loginView.loginSuccess(s);
                    System.out.println("-----login ---result  " + s);
                }
            }

            @Override
            public void onRawResponse(String result) {
                // As with the SMS request, loginSuccess is also reached from the raw-response
                // callback, here with the unparsed result string.
                if(loginView != null){
                    loginView.loginSuccess(result);
                    System.out.println("-----login ---result  " + result);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                if(loginView != null){
                    loginView.loginFaild();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

}
