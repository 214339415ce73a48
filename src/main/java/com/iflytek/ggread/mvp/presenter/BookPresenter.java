/*
 * Asks BookModel for the locally stored books and forwards the start, finish and book-list
 * callbacks directly to an IBookView.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookView;

import java.util.List;

public class BookPresenter {

    IBookView iBookView;
    BookModel bookModel;

    public BookPresenter(IBookView iBookView) {
        this.iBookView = iBookView;
        this.bookModel = new BookModel();
    }

    public void getLocalBooks(){

        // The callback adds no logic. Each event maps one-to-one to the view method of the same
        // meaning.
        bookModel.getLocalBooks(new BookModel.LocalBookCallBack() {
            @Override
            public void onStart() {
                iBookView.onBookStart();
            }

            @Override
            public void onFinish() {
                iBookView.onBookFinish();
            }

            @Override
            public void onGuGuBooks(List<GuGuBook> list) {
                iBookView.onGuGuBooks(list);
            }
        });

    }

}
