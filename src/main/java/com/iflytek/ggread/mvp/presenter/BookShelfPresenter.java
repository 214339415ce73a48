/*
 * Bridges the bookshelf screen and its model. loadBooks asks the model for the shelf books and
 * maps each listener event onto the view: it shows progress on start, hands the book list to
 * showBooks on success and hides progress on complete. The view passed to the constructor receives
 * every update.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.mvp.view.IBookShelfView;

import java.util.List;

/**
 * 书架模块的Presenter
 *
 */
public class BookShelfPresenter {

    private IBookShelfView bookShelfView;
    private BookShelfModel bookShelfBiz;

    public BookShelfPresenter(IBookShelfView bookShelfView) {
        this.bookShelfView = bookShelfView;
        // The model is obtained through BookShelfModel.getInstance() rather than constructed here,
        // unlike the other presenters, which create their models with new.
        this.bookShelfBiz = BookShelfModel.getInstance();
    }


    /**
     * 执行业务逻辑，获取书架上图书的信息
     */
    public void loadBooks() {
        bookShelfBiz.loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
            @Override
            public void onStart() {
                bookShelfView.showProgress();
            }

            @Override
            public void onSuccess(List<GuGuBook> books) {
                bookShelfView.showBooks(books);
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                bookShelfView.hideProgress();
            }
        });
    }
}
