/*
 * Loads a book's text catalog through BookModel, shows it in an IBookCatalogView, and saves it to
 * the local chapter-catalog store on a background thread. Loading, finish and error states are
 * mirrored to the view through the callback.
 */
package com.iflytek.ggread.mvp.presenter;

import android.content.Context;

import com.iflytek.ggread.db.db_manager.ChapterCatalogManager;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookCatalogView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * 书籍目录的presenter
 */

public class BookCatalogPresenter {

    IBookCatalogView iBookCatalogView;

    /**
     * Created in the constructor. Catalog loading is delegated to it.
     */
    private BookModel bookModel;

    /**
     * The shared ChapterCatalogManager instance, used during incremental saves to look up existing
     * chapters.
     */
    ChapterCatalogManager manager;

    public BookCatalogPresenter(IBookCatalogView iBookCatalogView) {

        manager = ChapterCatalogManager.getInstance();
        this.iBookCatalogView = iBookCatalogView;
        this.bookModel = new BookModel();
    }

    /**
     * The bookSource value is passed to the model unchanged, and the bookId is final because the
     * callback uses it for saving.
     */
    public void loadBookCatalog(Context context, final String bookId, int bookSource) {

        bookModel.loadBookCatalog(context, bookId, bookSource, new ActionCallback<Catalog>() {
            @Override
            public void onStart() {
                super.onStart();
                iBookCatalogView.showBookCatalogLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                iBookCatalogView.hideBookCatalogLoadingView();
            }

            @Override
            public void onResponse(Catalog result) {
                // The view gets the result even when it is null. Only a non-null catalog is saved.
                iBookCatalogView.onBookCatalog(result);
                if (result != null) {
                    saveCatalog(bookId, result.getChapters());
                }
            }

            @Override
            public void onFailure(IflyException error) {
                iBookCatalogView.showBookCatalogErrorView();
            }
        });
    }

    /**
     * Writes run on a new thread for each call, so the caller returns at once. Two quick calls can
     * interleave their writes.
     */
    public void saveCatalog(final String bookId, final List<Chapter> chapters) {
        new Thread() {
            public void run() {
                try {
                    if (chapters != null) {

                        // With nothing stored for the book, the whole list is saved in one call.
                        // Otherwise each chapter is checked and only missing ones are inserted.
                        // For example, with chapters 1–100 stored and 1–105 received, only 101–105
                        // are saved.
                        int count = ChapterCatalogManager.getInstance().getBookCatalogCounts(bookId);
                        if (count == 0) {
                            ChapterCatalogManager.getInstance().saveCatalogList(chapters);
                        } else {
                            for (Chapter chapter : chapters) {
                                // The chapter index is turned into a String for the lookup. A null
                                // or empty result means the chapter is not stored yet.
                                List<Chapter> chapter_list = manager.getCatalogByBookIdAndChapterId(bookId, "" + chapter.getChapterIndex());
                                if (chapter_list == null || chapter_list.size() == 0) {
                                    manager.saveChapterCatalog(chapter);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure is printed and swallowed. Chapters saved before the failure stay
                    // saved.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
