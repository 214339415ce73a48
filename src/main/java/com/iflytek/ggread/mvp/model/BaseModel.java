/*
 * Issues two GET requests to the app API with signing turned off, one for server time and one for
 * the CDN domain, and delivers each parsed result asynchronously through the given ActionCallback.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.mvp.parser.CDNParser;
import com.iflytek.ggread.mvp.parser.TimeParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.ggread.net.RequestManager;

public class BaseModel {

    private static final String TIME = "http://api.reader.example/app/time";

    private static final String CDN = "http://api.reader.example/app/cdndomain";

    /**
     * 获取服务器时间
     */
    public void time(ActionCallback<Long> actionCallback) {
        RequestManager.newInstance().get()
                .url(TIME)
                .parser(TimeParser.class)
                .signature(false)
                .enqueue(actionCallback);
    }

    /**
     * 获取CDN动态域名
     */
    public void cdn(ActionCallback<String> actionCallback) {
        // Sends a fixed appId "001" and an empty channelId; CDNParser turns the response into the
        // domain string.
        RequestManager.newInstance().get()
                .addParams("appId", "001")
                .addParams("channelId", "")
                .url(CDN)
                .parser(CDNParser.class)
                .signature(false)
                .enqueue(actionCallback);
    }
}
