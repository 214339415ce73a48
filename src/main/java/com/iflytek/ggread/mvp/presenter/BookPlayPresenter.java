/*
 * Fetches audio chapters through BookPlayModel, either one chapter by ID or by offset, or one page
 * of the audio catalog, and reports to an IBookPlayView. Each request is bracketed by
 * onAudioPrepare and onAudioReady with the same code: 1 for single chapters and 3 for the catalog
 * page. A fetched catalog page is also written to AudioCatalogManager on a background thread.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.model.BookPlayModel;
import com.iflytek.ggread.mvp.view.IBookPlayView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

public class BookPlayPresenter {

    private IBookPlayView iBookPlayView;
    private BookPlayModel bookPlayModel;
    /**
     * The shared AudioCatalogManager, used only by saveChapters.
     */
    private AudioCatalogManager manager;

    public BookPlayPresenter(IBookPlayView iBookPlayView) {
        manager = AudioCatalogManager.getInstance();
        this.iBookPlayView = iBookPlayView;
        this.bookPlayModel = new BookPlayModel();
    }

    /**
     * bookId is final so the callback can set it on the result. The model receives it too.
     */
    public void getAudioChapterById(String audioChapterId, final String bookId) {
        bookPlayModel.getAudioChapterById(audioChapterId, bookId, new ActionCallback<BookAudioChapter>() {
            @Override
            public void onStart() {
                super.onStart();
                iBookPlayView.onAudioPrepare(1);
            }

            @Override
            public void onResponse(BookAudioChapter result) {
                // "1" tags a result fetched by ID; the offset lookup uses "2". Here the book ID is
                // set on the result as well.
                result.setBookId(bookId);
                iBookPlayView.onAudioReturn("1", result);

            }

            // Prints the raw response text to standard output before parsing takes effect, and
            // then leaves handling to the base callback.
            @Override
            public void onRawResponse(String result) {
                super.onRawResponse(result);
                System.out.print("--------getAudioChapterById----------" + result);
            }

            @Override
            public void onFailure(IflyException error) {
                iBookPlayView.onLoadAudioUrlFailed(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                iBookPlayView.onAudioReady(1);
            }
        });
    }

    /**
     * Works like getAudioChapterById, but it looks the chapter up by an offset string and tags the
     * result with "2".
     */
    public void getAudioChapterByOffset(String offset, final String bookId) {
        bookPlayModel.getAudioChapterByOffset(offset, bookId, new ActionCallback<BookAudioChapter>() {
            @Override
            public void onStart() {
                super.onStart();
                iBookPlayView.onAudioPrepare(1);
            }

            @Override
            public void onResponse(BookAudioChapter result) {
                result.setBookId(bookId);
                iBookPlayView.onAudioReturn("2", result);
            }

            @Override
            public void onFailure(IflyException error) {
                iBookPlayView.onLoadAudioUrlFailed(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                iBookPlayView.onAudioReady(1);
            }
        });

    }


    /**
     * 分页获取音频目录
     *
     * @param bookId
     */

    public void getAudioCatalog(final String bookId, String pageNum, String pageSize) {
        // The page number and size are passed as Strings, exactly as given.
        bookPlayModel.getAudioCatalog(bookId, pageNum, pageSize, new ActionCallback<List<BookAudioChapter>>() {
            @Override
            public void onStart() {
                super.onStart();
                iBookPlayView.onAudioPrepare(3);
            }

            @Override
            public void onResponse(List<BookAudioChapter> result) {
                // The book ID is stamped on every entry before the view sees the list and before
                // it is saved.
                for (BookAudioChapter audioChapter : result) {
                    audioChapter.setBookId(bookId);
                }
                iBookPlayView.onAudioCatalogResult(result);
                // Saving starts after the view has been updated, so the view is not kept waiting
                // for the store.
                saveChapters(result, bookId);
            }

            // Failures are ignored. The view gets only onAudioReady(3) from onFinish, with no
            // error callback.
            @Override
            public void onFailure(IflyException error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                iBookPlayView.onAudioReady(3);
            }
        });

    }

    /**
     * 保存章节目录
     *
     * @param chapter_list
     */
    public void saveChapters(final List<BookAudioChapter> chapter_list, final String bookId) {
        // Runs on a new thread for each call. Stored entries for this book ID are deleted before
        // the given list is saved, so loading page 2 leaves the store holding only page 2's
        // entries, not pages 1 and 2.
        new Thread() {
            @Override
            public void run() {
                manager.deleteAudioCatalogByBookId(bookId);
                manager.saveAudioCatalog(chapter_list);

            }
        }.start();
    }
}
