/*
 * Brackets a catalog load with start and finish, and receives the audio chapters, the text
 * chapters and the audio chapter count.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import java.util.List;

/**
 * The audio catalog's view.
 */
public interface ICatalogView {
    void onCatalogStart();

    void onCatalogFinish();

    void onAudioCatalog(List<BookAudioChapter> chapters);

    void onChapterCatalog(List<Chapter> chapters);

    void onAudioCatalogCount(int count);
}
