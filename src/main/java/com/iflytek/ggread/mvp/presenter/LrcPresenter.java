/*
 * Loads lyrics for an audio book from a URL and reports each stage to the view. load creates a
 * BookDownloadHelper, requests the lyrics and forwards four events: start, end, success with the
 * parsed AudioPlayLrcObj, and failure with its exception.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.ggread.mvp.view.ILrcView;
import com.iflytek.ggread.obj.AudioPlayLrcObj;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class LrcPresenter {

    private ILrcView view;

    public LrcPresenter(ILrcView view) {
        this.view = view;
    }

    public void load(String url) {
        // A new helper is created on every load call; between calls the presenter keeps only the
        // view.
        BookDownloadHelper helper = new BookDownloadHelper();

        helper.getAudioBookLrc(url, new ActionCallback<AudioPlayLrcObj>() {
            @Override
            public void onStart() {
                super.onStart();
                view.onLoadLrcStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.onLoadLrcEnd();
            }

            @Override
            public void onResponse(AudioPlayLrcObj obj) {
                view.onLoadLrcSuccess(obj);
            }

            @Override
            public void onFailure(IflyException e) {
                view.onLoadLrcFailed(e);
            }
        });
    }
}
