package com.iflytek.lab.download;

import android.net.Uri;

/**
 * The downloads asked for: title, uri, local_uri, control, notification, open_when_downloaded,
 * last_modified. A row inserted here starts its download.
 */
public final class DownloadList {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloadlist");

    private DownloadList() {
    }
}
