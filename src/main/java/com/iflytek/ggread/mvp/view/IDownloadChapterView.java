/*
 * Shows a chapter download's progress, then the downloaded chapter or an error, and hides the
 * progress.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Chapter;

/**
 * A screen that downloads chapters.
 */
public interface IDownloadChapterView {
    void showDownloadingView();

    void showDownloadSuccessView(Chapter chapter);

    void showDownloadErrorView();

    void hideDownloadingView();
}
