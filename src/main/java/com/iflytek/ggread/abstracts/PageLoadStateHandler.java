package com.iflytek.ggread.abstracts;

/**
 * The page events that a screen showing a CustomWebView handles; the script's own finish is
 * ignored unless a screen needs it.
 */
public abstract class PageLoadStateHandler extends WebViewExHandler {

    @Override
    public void onJSPageFinished(String url) {
    }
}
