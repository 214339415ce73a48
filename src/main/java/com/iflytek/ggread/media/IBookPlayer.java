/*
 * Controls a chapter player: set its url, host and speed, then start or startAsync, pause, stop or
 * reset it. Callers can seek and read progress, duration and the playing and complete states.
 */
package com.iflytek.ggread.media;

import com.iflytek.ggread.mvp.bean.Host;

/**
 * A player of a chapter: recorded audio (AudioPlayer) or text-to-speech (TTSHelper).
 */
public interface IBookPlayer {
    void setIsComplete(boolean complete);

    boolean isComplete();

    void seekTo(int ms);

    void setSeekTime(int ms);

    void setPlayTime(int ms);

    void setPlayUrl(String url);

    String getPlayUrl();

    void reset();

    void start();

    void startAsync();

    void pause();

    void stop();

    boolean isPlaying();

    void setHost(Host host);

    Host getHost();

    void setSpeed(int speed);

    int getSpeed();

    int getProgress();

    int getDuration();
}
