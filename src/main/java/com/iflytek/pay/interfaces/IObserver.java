package com.iflytek.pay.interfaces;

import com.iflytek.business.common.Result;

/**
 * The course of a request: started, its result, or an error code.
 */
public interface IObserver {
    void onStart();

    void onResult(Result result);

    void onError(int errorCode);
}
