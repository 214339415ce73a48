package com.iflytek.business.content.download;

/**
 * A chapter of a book as the download manager knows it: index, name, text and whether it is cached.
 */
public class ChapterInfo {
    private int index;
    private String name;
    private String data;
    private boolean download;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
