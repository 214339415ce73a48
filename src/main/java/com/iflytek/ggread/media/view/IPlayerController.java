/*
 * Drives the reader's player panel: play state, speed, narrator, progress and times, the book and
 * chapters it plays, the loading indicator, and highlighting the sentence being read.
 */
package com.iflytek.ggread.media.view;

import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import java.util.List;

/**
 * The player panel of the reader: its controls, chapters and the sentence being read.
 */
public interface IPlayerController {
    void start();

    void pause();

    void stop();

    void setSpeed(float speed);

    void setHost(Host host);

    void setProgress(float progress);

    void seekTo();

    void startLoading();

    void stopLoading();

    /**
     * Each enable setter is paired with a can… getter, so callers can check whether pause, next
     * chapter or previous chapter is enabled before acting.
     */
    void setPauseEnable(boolean enable);

    boolean canPause();

    void setNextChapterEnable(boolean enable);

    boolean canNextChapter();

    void setPreviousChapterEnable(boolean enable);

    boolean canPreviousChapter();

    void setChapters(List<Chapter> chapters);

    List<Chapter> getChapters();

    Chapter getCurrentChapter();

    void setBook(GuGuBook book);

    GuGuBook getBook();

    void show(boolean show);

    void highlightSentence(Sentence sentence, boolean smoothScroll);

    void setFailedAfterRetryManyTimes(boolean failedAfterRetryManyTimes);

    void setProgressTime(int progressTime);

    void setDuration(int duration);

    void setTimerText(int type, int playTime);

    void setPlaying(boolean isPlaying);

    void setSubtitle(String subtitle);
}
