/*
 * Fetches the book list for a block view. getMiguBlockBookList asks BookModel for the list, then
 * forwards the result to setBookList or the error to onGetBookListFailed on the view given at
 * construction.
 */
package com.iflytek.business.migucontent.presenter;

import com.iflytek.business.migucontent.bean.CoverItem;
import com.iflytek.business.migucontent.model.BookModel;
import com.iflytek.business.migucontent.view.IBlockContentView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

public class BlockContentPresenter {
    IBlockContentView view;
    BookModel bookModel;

    public BlockContentPresenter(IBlockContentView view) {
        this.view = view;
        bookModel = new BookModel();
    }

    public void getMiguBlockBookList() {
        bookModel.getBookList(new ActionCallback<List<CoverItem>>() {
            @Override
            public void onResponse(List<CoverItem> coverItems) {
                // The list is handed over as delivered, with no copy or empty check, so an empty
                // list reaches the view unchanged.
                view.setBookList(coverItems);
            }

            @Override
            public void onFailure(IflyException e) {
                view.onGetBookListFailed(e);
            }
        });
    }
}
