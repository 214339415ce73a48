/*
 * Loads one chapter of the view's current book through BookModel and hands it to an
 * IBookChapterView. It can optionally show progress while loading and records a download event
 * when the online-download flag is on.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookChapterView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class BookChapterPresenter {

    private IBookChapterView view;

    private BookModel model;

    public BookChapterPresenter(IBookChapterView view) {
        this.view = view;
        this.model = new BookModel();
    }

    /**
     * With showProgress false, the load runs silently, and both showProgress and hideProgress are
     * skipped.
     */
    public void load(final int chapterIndex, final boolean showProgress) {
        // The book ID and book source are read from the view when the load starts, not when the
        // result arrives.
        model.loadBookChapter(view.getBookId(), chapterIndex, view.getBookSource(), new ActionCallback<Chapter>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (showProgress) {
                    view.hideProgress();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showProgress) {
                    view.showProgress();
                }
            }

            @Override
            public void onResponse(Chapter result) {
                // The download is recorded only when the global DataCollection.onlineDownload flag
                // is set when the response arrives.
                if (view != null && DataCollection.onlineDownload) {
                    DataCollection.collectDownLoadChapter(view.getBookId(), "1", "1");
                }
                view.onLoadChapterSuccess(result);
            }

            @Override
            public void onFailure(IflyException error) {
                // The error is passed through unchanged, so the view decides how to report it.
                view.onLoadChapterFailed(error);
            }
        });
    }
}
