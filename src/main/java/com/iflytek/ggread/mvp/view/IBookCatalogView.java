package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Catalog;

/**
 * A screen that loads a book's catalog.
 */
public interface IBookCatalogView {
    void showBookCatalogLoadingView();

    void hideBookCatalogLoadingView();

    void showBookCatalogErrorView();

    void onBookCatalog(Catalog catalog);
}
