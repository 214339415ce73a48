package com.iflytek.business.content.download;

/**
 * The course of a chapter download. Error codes: 1001 cancelled, 1002 network, 1003 data,
 * 1004 stopped.
 */
public interface IChapterDownloadListener {
    void onStart();

    void onSuccess(String path);

    void onProgress(int totalSize, int currentSize, int chapterIndex, int speed);

    void onError(int resultCode);
}
