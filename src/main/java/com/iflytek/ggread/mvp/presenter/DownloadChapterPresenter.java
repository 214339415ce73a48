/*
 * Downloads a single book chapter and reports its progress to a view. download passes the book id,
 * chapter index and source to BookModel.loadBookChapter and maps the callback's stages onto the
 * view. The downloading indicator is shown in onStart and hidden in onFinish, and the chapter or
 * an error view is shown in between.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * 下载章节的Presenter
 */
public class DownloadChapterPresenter {

    private IDownloadChapterView downloadChapterView;
    private BookModel bookModel;

    public DownloadChapterPresenter(IDownloadChapterView downloadChapterView) {
        this.downloadChapterView = downloadChapterView;
        this.bookModel = new BookModel();
    }

    /**
     * bookId must be final or effectively final because the anonymous callback reads it when it
     * records the download.
     */
    public void download(final String bookId, final int chapterIndex, int bookSource) {
        bookModel.loadBookChapter(
                bookId,
                chapterIndex,
                bookSource,
                new ActionCallback<com.iflytek.ggread.mvp.bean.Chapter>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        downloadChapterView.showDownloadingView();
                    }

                    @Override
                    public void onResponse(Chapter chapter) {
                        // The download is recorded for data collection only while
                        // DataCollection.onlineDownload is set; otherwise the chapter is shown
                        // without being recorded.
                        if (DataCollection.onlineDownload) {
                            DataCollection.collectDownLoadChapter(bookId, "1", "1");
                        }

                        downloadChapterView.showDownloadSuccessView(chapter);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        downloadChapterView.showDownloadErrorView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        downloadChapterView.hideDownloadingView();
                    }
                });

    }

}
