package com.iflytek.ggread.mvp.view;

/**
 * A screen that clears a book's cache.
 */
public interface IBookDeleteView {
    String getBookId();

    void showDeletingView();

    void hideDeletingView();

    void showDeleteSuccessView();

    void showDeleteFailedView();
}
