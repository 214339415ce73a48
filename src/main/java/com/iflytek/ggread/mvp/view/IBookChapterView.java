package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.exception.IflyException;

/**
 * A screen that loads a chapter of a book.
 */
public interface IBookChapterView extends IView {
    String getBookId();

    int getBookSource();

    void onLoadChapterSuccess(Chapter chapter);

    void onLoadChapterFailed(IflyException e);
}
