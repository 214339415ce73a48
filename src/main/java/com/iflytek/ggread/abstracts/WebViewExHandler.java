package com.iflytek.ggread.abstracts;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told of a CustomWebView's page events: started, finished, its title, and the page's own
 * finish from its script.
 */
public abstract class WebViewExHandler {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public abstract void onJSPageFinished(String url);
}
