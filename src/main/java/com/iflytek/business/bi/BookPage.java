package com.iflytek.business.bi;

/**
 * The page counting of a screen that comes back to the front: it starts afresh, so the page
 * shown next is counted again.
 */
public class BookPage {
    private static final BookPage instance = new BookPage();

    public static BookPage getInstance() {
        return instance;
    }

    public void init() {
        BookPageHelper.onEnd();
    }
}
