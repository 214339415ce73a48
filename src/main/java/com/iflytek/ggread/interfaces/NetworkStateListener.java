package com.iflytek.ggread.interfaces;

/**
 * Told whether a page could be loaded.
 */
public interface NetworkStateListener {
    void onErrConnection(int errorCode);

    void onOkConnection();
}
