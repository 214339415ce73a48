package com.iflytek.ggread.mvp.bean;

import java.util.List;

/**
 * The catalog of a book: its chapters in order.
 */
public class Catalog {
    private List<Chapter> chapters;

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}
