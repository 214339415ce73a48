/*
 * Fetches the image CDN base address and stores it in preferences under the key "cdn". On success
 * the returned value is saved with a trailing slash appended, so a response of "host" is stored as
 * "host/". On failure a fixed default address is saved instead, so the same key is written by
 * either callback.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.model.BaseModel;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;

public class CDNPresenter {
    private BaseModel model;

    public CDNPresenter() {
        this.model = new BaseModel();
    }

    public void cdn() {
        model.cdn(new ActionCallback<String>() {

            @Override
            public void onResponse(String cdn) {
                Logging.d("TAG", "CDN:" + cdn);
                PreferenceUtils.getInstance().putString("cdn", cdn + "/");
            }

            @Override
            public void onFailure(IflyException e) {
                PreferenceUtils.getInstance().putString("cdn", "http://img-cdn.example/");
            }
        });
    }
}
