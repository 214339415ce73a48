package com.iflytek.ggread.net;

/**
 * The course of a local load.
 */
public interface OnLoadListener {
    void onStart();

    void onFailure(Exception e);

    void onComplete();
}
