package com.iflytek.ggread.mvp.bean;

import java.util.List;

/**
 * The update info of the shelf's books.
 */
public class BookUpdateInfoWrapper {
    private List<BookUpdateInfo> books;

    public List<BookUpdateInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookUpdateInfo> books) {
        this.books = books;
    }
}
