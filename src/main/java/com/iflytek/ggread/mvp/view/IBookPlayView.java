/*
 * Receives a book's audio results: a chapter or an error for a request type, the audio catalog, a
 * failed audio url, and prepare and ready notices.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.lab.exception.IflyException;
import java.util.List;

/**
 * A screen that plays a book's recorded audio.
 */
public interface IBookPlayView {
    void onAudioReturn(String type, BookAudioChapter chapter);

    void onAudioReturnError(String type, IflyException e);

    void onAudioCatalogResult(List<BookAudioChapter> chapters);

    void onLoadAudioUrlFailed(IflyException e);

    void onAudioPrepare(int type);

    void onAudioReady(int type);
}
