package com.iflytek.view;

/**
 * Told when the error view's reload is pressed.
 */
public interface GuGuOnReloadListener {
    void onClickReload();
}
