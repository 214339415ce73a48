package com.iflytek.ggread.net;

/**
 * The result of a pay request.
 */
public abstract class RequestJSONCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onResponse(T response);

    public abstract void onFailure(GuGuException e);
}
