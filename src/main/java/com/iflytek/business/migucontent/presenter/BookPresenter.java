/*
 * Loads one book's detail for an IBookView. getBookDetail reads the id from the view at call time,
 * requests the book through BookModel, and hands back either the parsed MiguBook or the failure.
 */
package com.iflytek.business.migucontent.presenter;

import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.business.migucontent.model.BookModel;
import com.iflytek.business.migucontent.view.IBookView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class BookPresenter {
    IBookView bookDetailView;
    BookModel bookModel;

    public BookPresenter(IBookView bookDetailView) {
        this.bookDetailView = bookDetailView;
        bookModel = new BookModel();
    }


    public void getBookDetail() {
        // The id is read when the request is made, so the view must already hold it before this is
        // called.
        bookModel.getBookDetail(bookDetailView.getBookId(), new ActionCallback<MiguBook>() {
            @Override
            public void onResponse(MiguBook miguBook) {
                bookDetailView.setBookDetail(miguBook);
            }

            @Override
            public void onFailure(IflyException e) {
                bookDetailView.onGetBookDetailFailed(e);
            }
        });
    }
}
