/*
 * Plain serializable bean for one downloadable chapter. It is filled through its setters and read
 * back through its getters, and no field is checked or derived from another.
 */
package com.iflytek.business.content.download;

import java.io.Serializable;

/**
 * A chapter of a download catalog; the field names are the JSON keys.
 */
public class DownloadChapterInfo implements Serializable {
    /**
     * A primitive, so it reads 0 until set; the String fields read null until set.
     */
    private int chapterIndex;
    private String chapterName;
    private String sign;
    private String chapterUrl;
    /**
     * Kept as text; nothing here parses it.
     */
    private String timeStamp;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
