package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import java.util.List;

/**
 * A screen that shows the shelf's books.
 */
public interface IBookShelfView {
    void showProgress();

    void hideProgress();

    void showBooks(List<GuGuBook> books);
}
