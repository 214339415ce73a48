package com.iflytek.business.content;

/**
 * Keeps the book of the open detail page, and tells free chapters from paid ones.
 */
public class BookManager {
    private static final BookManager instance = new BookManager();
    private Book cacheBook;

    public static BookManager getInstance() {
        return instance;
    }

    public Book getCacheBook() {
        return cacheBook;
    }

    public void setCacheBook(Book book) {
        cacheBook = book;
    }

    /** A chapter is free when its index lies below the first paid chapter; with none given, all are. */
    public boolean isChapterFree(int chapterIndex, String feeChapterIndex) {
        if (feeChapterIndex == null || feeChapterIndex.length() == 0) {
            return true;
        }
        try {
            return chapterIndex < Integer.parseInt(feeChapterIndex.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
