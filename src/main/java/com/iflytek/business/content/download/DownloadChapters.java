package com.iflytek.business.content.download;

import java.util.List;

/**
 * A page of chapters to download: the total count, the download address and the chapters.
 */
public class DownloadChapters {
    private int totalSize;
    private String downloadUrl;
    private List<DownloadChapterInfo> lists;

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public List<DownloadChapterInfo> getLists() {
        return lists;
    }

    public void setLists(List<DownloadChapterInfo> lists) {
        this.lists = lists;
    }
}
