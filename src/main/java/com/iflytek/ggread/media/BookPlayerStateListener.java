/*
 * Callbacks a player raises as it prepares, plays, pauses, stops, completes or fails, plus updates
 * of its narrator, speed, play position, total time and buffering.
 */
package com.iflytek.ggread.media;

import com.iflytek.ggread.mvp.bean.Host;

/**
 * Told of a player's state, time and buffering.
 */
public interface BookPlayerStateListener {
    void onPrepare();

    void onStart();

    void onPause();

    void onStop();

    void onResume();

    void onComplete();

    void onError();

    void isPlaying(boolean playing);

    void getPlayTime(int type, int msLeft);

    void onHost(Host host);

    void onSpeed(int speed);

    void onPlayProgress(int percent);

    void onPlayTime(int ms);

    void onAllTime(int ms);

    void onBufferStart();

    void onBuffering(int percent);

    void onBufferEnd();
}
