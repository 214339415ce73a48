package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.obj.AudioPlayLrcObj;
import com.iflytek.lab.exception.IflyException;

/**
 * A screen that loads the lyric of an audio chapter.
 */
public interface ILrcView {
    void onLoadLrcStart();

    void onLoadLrcEnd();

    void onLoadLrcSuccess(AudioPlayLrcObj lrc);

    void onLoadLrcFailed(IflyException e);
}
