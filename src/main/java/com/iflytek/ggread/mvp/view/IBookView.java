package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import java.util.List;

/**
 * A screen that loads the shelf's books.
 */
public interface IBookView {
    void onBookStart();

    void onBookFinish();

    void onGuGuBooks(List<GuGuBook> books);
}
