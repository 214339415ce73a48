/*
 * Supplies the feedback's content, contact and app details, and learns whether sending worked.
 */
package com.iflytek.ggread.mvp.view;

/**
 * A screen that sends feedback.
 */
public interface IFeedView {
    String getGuid();

    String getContent();

    int getContentType();

    String getContact();

    String getChannelCode();

    String getVersion();

    void sendSuccess();

    void sendFaild();
}
