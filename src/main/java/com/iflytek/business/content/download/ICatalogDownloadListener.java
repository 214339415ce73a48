package com.iflytek.business.content.download;

/**
 * The course of a catalog download.
 */
public interface ICatalogDownloadListener {
    void onStart();

    void onSuccess(String path);

    void onError(int resultCode);
}
