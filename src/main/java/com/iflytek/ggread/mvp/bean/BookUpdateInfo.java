/*
 * Carries a book's update status: its id, the index of the newest chapter and of the newest
 * chapter with audio, the newest chapter's name and the update time as a timestamp, with plain
 * accessors and a JSON form from toString.
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;

/**
 * 书籍更新信息实体
 */
public class BookUpdateInfo {
    private String bookId;
    /**
     * 最新已更新的有声章节的index
     */
    private int latestAudioChapterIndex;
    /**
     * 最新章节的index
     */
    private int latestChapterIndex;
    private String latestChapterName;
    //图书更新时间，时间戳
    private long updateTime;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getLatestAudioChapterIndex() {
        return latestAudioChapterIndex;
    }

    public void setLatestAudioChapterIndex(int latestAudioChapterIndex) {
        this.latestAudioChapterIndex = latestAudioChapterIndex;
    }

    public int getLatestChapterIndex() {
        return latestChapterIndex;
    }

    public void setLatestChapterIndex(int latestChapterIndex) {
        this.latestChapterIndex = latestChapterIndex;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds a new Gson on each call and serializes the fields by reflection, so under Gson's
     * default settings a null bookId or latestChapterName is left out of the JSON.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
