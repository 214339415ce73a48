package com.iflytek.pay;

/**
 * The outcome of a phone-bill payment.
 */
public interface ICallBack {
    void paySuccess();

    void payFailed(int errorCode);

    void payTimeout(int errorCode);

    void payMsgSendOk();
}
