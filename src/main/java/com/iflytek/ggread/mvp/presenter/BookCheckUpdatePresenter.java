/*
 * Checks the view's books for new chapters through BookModel and compares each server entry with
 * the stored HistoryBookManager record. Which indices are compared depends on the book's read
 * type. Changed records are written back with the update flag set, and the view is told only when
 * at least one book changed.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.BookUpdateInfo;
import com.iflytek.ggread.mvp.bean.BookUpdateInfoWrapper;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookCheckUpdateView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class BookCheckUpdatePresenter {

    private IBookCheckUpdateView view;

    private BookModel model;

    public BookCheckUpdatePresenter(IBookCheckUpdateView view) {
        this.view = view;
        this.model = new BookModel();
    }

    public void checkUpdate() {
        // There is no onStart or onFinish override, so no loading state is shown for this check.
        model.checkUpdate(view.getBookIds(), new ActionCallback<BookUpdateInfoWrapper>() {
            @Override
            public void onResponse(BookUpdateInfoWrapper result) {
                // This becomes true as soon as any book's record is updated, and it decides
                // whether the view hears about the result.
                boolean isupdate = false;
                for (BookUpdateInfo info : result.getBooks()) {
                    // Each server entry is matched to the local record by book ID. That record is
                    // modified in place and written back.
                    GuGuBook book = HistoryBookManager.getInstance().getBookById(info.getBookId());

                    // Read type "2" compares both the text and audio indices. Read type "1"
                    // compares only text, and any other value compares only audio.
                    if ("2".equals(book.getReadType())) {

                        // Either index being behind triggers the update, and then both stored
                        // indices are overwritten with the server's values. For example, with
                        // local text 10 and audio 5 against server 10 and 7, both become the
                        // server values.
                        if (book.getLatestChapterIndex() < info.getLatestChapterIndex() || book.getLatestAudioChapterIndex() < info.getLatestAudioChapterIndex()) {
                            book.setToShowUpdateStauts(true);
                            book.setLatestChapterIndex(info.getLatestChapterIndex());
                            book.setLatestAudioChapterIndex(info.getLatestAudioChapterIndex());
                            HistoryBookManager.getInstance().update(book, book.getId());
                            isupdate = true;
                        }

                    } else if ("1".equals(book.getReadType())) {
                        // A text-only book is flagged only when the text index grows. For example,
                        // local 10 against server 12 flags it. An audio change alone leaves it
                        // untouched, but the audio index is still copied whenever the text
                        // triggers an update.
                        if (book.getLatestChapterIndex() < info.getLatestChapterIndex()) {
                            book.setToShowUpdateStauts(true);
                            book.setLatestChapterIndex(info.getLatestChapterIndex());
                            book.setLatestAudioChapterIndex(info.getLatestAudioChapterIndex());
                            HistoryBookManager.getInstance().update(book, book.getId());
                            isupdate = true;
                        }


                    } else {
                        // The audio-only branch mirrors the text-only branch, with the roles of
                        // the two indices swapped.
                        if (book.getLatestAudioChapterIndex() < info.getLatestAudioChapterIndex()) {
                            book.setToShowUpdateStauts(true);
                            book.setLatestChapterIndex(info.getLatestChapterIndex());
                            book.setLatestAudioChapterIndex(info.getLatestAudioChapterIndex());
                            HistoryBookManager.getInstance().update(book, book.getId());
                            isupdate = true;
                        }
                    }
                }
                // When nothing changed, onCheckUpdateSuccess is not called, so the view gets no
                // callback at all for a successful check that found no updates.
                if (isupdate) {
                    view.onCheckUpdateSuccess(result);
                }
            }

            @Override
            public void onFailure(IflyException error) {
                view.onCheckUpdateFailed(error);
            }
        });
    }
}
