/*
 * Gives subclasses empty paySuccess, payFailed, payTimeout and payMsgSendOk bodies plus a settable
 * TAG string, so each subclass overrides only the outcomes it handles.
 */
package com.iflytek.pay.abstracts;

import com.iflytek.pay.ICallBack;

/**
 * 功能：支付接口默认参数回调实现类
 */
public abstract class PayCallBacker implements ICallBack{

    protected String TAG = null;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    @Override
    public void paySuccess() {

    }

    @Override
    public void payFailed(int errorCode) {

    }

    @Override
    public void payTimeout(int errorCode) {

    }

    @Override
    public void payMsgSendOk() {
    }
}
