package com.iflytek.lab.download;

import android.net.Uri;

/**
 * The finished downloads: _data (the file), mimetype and uri.
 */
public final class Downloaded {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloaded");

    private Downloaded() {
    }
}
