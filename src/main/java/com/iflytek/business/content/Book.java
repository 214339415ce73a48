package com.iflytek.business.content;

/**
 * The book whose detail page is open: the index of its first paid chapter.
 */
public class Book {
    private String feeChapterIndex;

    public String getFeeChapterIndex() {
        return feeChapterIndex;
    }

    public void setFeeChapterIndex(String feeChapterIndex) {
        this.feeChapterIndex = feeChapterIndex;
    }
}
