package com.iflytek.ggread.mvp.view;

/**
 * The error-correction screen's check of a cached chapter.
 */
public interface IErrorFeedbackView extends IView {
    String getBookId();

    int getChapterIndex();

    void onVerified(boolean verified);
}
