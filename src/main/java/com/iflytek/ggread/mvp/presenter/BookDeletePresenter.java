/*
 * Deletes the view's downloaded book through BookModel. The view shows a deleting state for the
 * whole request and then a success or failure view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookDeleteView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class BookDeletePresenter {

    private IBookDeleteView bookDeleteView;

    private BookModel bookModel;

    public BookDeletePresenter(IBookDeleteView bookDeleteView) {
        this.bookDeleteView = bookDeleteView;
        bookModel = new BookModel();
    }

    public void delete() {
        // The book ID is taken from the view when delete is called.
        bookModel.deleteDownloadBook(bookDeleteView.getBookId(), new ActionCallback<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                // The deleting view is shown on start and hidden in onFinish, so it is hidden
                // after both the success and the failure views have been chosen.
                bookDeleteView.showDeletingView();
            }

            @Override
            public void onResponse(Void result) {
                bookDeleteView.showDeleteSuccessView();
            }

            @Override
            public void onFailure(IflyException error) {
                bookDeleteView.showDeleteFailedView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                bookDeleteView.hideDeletingView();
            }
        });
    }
}
